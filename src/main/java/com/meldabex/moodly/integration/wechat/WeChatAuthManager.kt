/*
 * Starts a WeChat login from an Activity and turns the response WeChat sends back into a
 * WeChatAuthResult published on WeChatAuthResultBus. startLogin must run first, since it stores a
 * random state in pendingState. handleResponse compares that stored state with the state echoed in
 * the response before it accepts a code. apiForCallback gives the callback receiver an IWXAPI
 * registered with the same app id.
 */
package com.meldabex.moodly.integration.wechat

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.meldabex.moodly.BuildConfig
import java.util.UUID

object WeChatAuthManager {
    private const val TAG = "MoodlyWechat"

    /**
     * Set just before sendReq and cleared on send failure or on the first auth response. It is
     * volatile so a write is visible to whichever thread reads it next.
     */
    @Volatile
    private var pendingState: String? = null

    fun startLogin(activity: Activity): Result<Unit> {
        val appId = BuildConfig.WECHAT_APP_ID.trim()
        Log.d(TAG, "startLogin appId=$appId")
        if (appId.isEmpty()) {
            return Result.failure(IllegalStateException("未配置微信 AppID，请先补全 Android 构建配置"))
        }

        val api = createApi(activity)
        if (!api.isWXAppInstalled) {
            return Result.failure(IllegalStateException("未检测到微信客户端，请先安装微信"))
        }

        val requestState = "moodly_wechat_${UUID.randomUUID()}"
        val request = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = requestState
        }
        Log.d(TAG, "sendReq scope=${request.scope}")

        // Stored before sendReq so that a fast callback can already find it, and reset below if
        // the request is never sent.
        pendingState = requestState
        return if (api.sendReq(request)) {
            Result.success(Unit)
        } else {
            pendingState = null
            Result.failure(IllegalStateException("微信授权拉起失败，请稍后重试"))
        }
    }

    fun handleResponse(resp: BaseResp) {
        val authResp = resp as? SendAuth.Resp
        Log.d(
            TAG,
            "handleResponse type=${resp.type} errCode=${resp.errCode} errStr=${resp.errStr}"
        )
        // Read before clearing so this response is still checked against it. A response that is
        // not a SendAuth.Resp leaves the state set.
        val expectedState = pendingState
        if (authResp != null) {
            pendingState = null
        }
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                WeChatAuthResultBus.publish(WeChatAuthResult.Cancelled)
            }

            BaseResp.ErrCode.ERR_OK -> {
                val code = authResp?.code?.trim().orEmpty()
                // A null pending state rejects the code, as does a mismatch. The state is null
                // when a second response arrives after the first one cleared it.
                if (expectedState == null || authResp?.state != expectedState) {
                    WeChatAuthResultBus.publish(
                        WeChatAuthResult.Failure("微信授权状态校验失败，请重试")
                    )
                } else if (code.isEmpty()) {
                    WeChatAuthResultBus.publish(
                        WeChatAuthResult.Failure("微信未返回授权码，请重试")
                    )
                } else {
                    WeChatAuthResultBus.publish(WeChatAuthResult.Success(code))
                }
            }

            else -> {
                // Takes the auth response's errStr first, then the base one, then a fixed message.
                // Blank strings count as missing.
                val message = authResp?.errStr?.takeIf { it.isNotBlank() }
                    ?: resp.errStr?.takeIf { it.isNotBlank() }
                    ?: "微信授权失败，请稍后重试"
                WeChatAuthResultBus.publish(WeChatAuthResult.Failure(message))
            }
        }
    }

    fun apiForCallback(context: Context): IWXAPI = createApi(context)

    private fun createApi(context: Context): IWXAPI {
        // Uses the application context so the returned IWXAPI does not keep a reference to the
        // Activity.
        return WXAPIFactory.createWXAPI(context.applicationContext, BuildConfig.WECHAT_APP_ID, true)
            .also { it.registerApp(BuildConfig.WECHAT_APP_ID) }
    }
}
