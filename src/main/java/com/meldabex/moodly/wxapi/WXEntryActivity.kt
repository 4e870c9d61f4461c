/*
 * WeChat opens this activity to hand back results. The first intent and every later one go through
 * handle, and the activity finishes itself after any request or response, or at once when WeChat
 * cannot handle the intent.
 */
package com.meldabex.moodly.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meldabex.moodly.integration.wechat.WeChatAuthManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/** WeChat returns sign-in results to this activity; they go to WeChatAuthManager. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads see this newer intent.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        if (!WeChatAuthManager.apiForCallback(this).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        resp?.let(WeChatAuthManager::handleResponse)
        finish()
    }
}
