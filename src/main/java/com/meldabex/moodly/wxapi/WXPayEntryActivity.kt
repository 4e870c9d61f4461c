/*
 * Takes the intents WeChat sends back after a payment and hands each to the SDK API from
 * WeChatPayHelper.apiForCallback, with this activity as its event handler. Any response goes on to
 * WeChatPayHelper.handleResponse, and the activity finishes after every request or response.
 */
package com.meldabex.moodly.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meldabex.moodly.data.payment.WeChatPayHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/** WeChat returns payment results to this activity; they go to WeChatPayHelper. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // On a false result the activity finishes here; otherwise onReq or onResp finishes it.
        if (!WeChatPayHelper.apiForCallback(this).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        resp?.let(WeChatPayHelper::handleResponse)
        finish()
    }
}
