/*
 * Starts a WeChat Pay request and suspends until a result arrives through WeChatPayResultBus. pay
 * first checks the app id and client install, then parses server JSON into a PayReq. It starts
 * waiting on the bus before sending. handleResponse maps a BaseResp and publishes it to that bus,
 * which completes the wait. Early problems return a "fail" result rather than throwing.
 */
package com.meldabex.moodly.data.payment

import android.app.Activity
import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

object WeChatPayHelper {
    private const val TAG = "WeChatPayHelper"
    private const val CALLBACK_TIMEOUT_MILLIS = 90_000L
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    suspend fun pay(activity: Activity, payParams: String): WeChatPayResult = coroutineScope {
        val appId = WECHAT_APP_ID.trim()
        if (appId.isEmpty()) {
            return@coroutineScope failure("未配置微信 AppID，请先补全 Android 构建配置")
        }

        val api = createApi(activity, appId)
        if (!api.isWXAppInstalled) {
            return@coroutineScope failure("未检测到微信客户端，请先安装微信")
        }

        // Malformed JSON or missing fields throw from buildPayReq, and the exception message
        // becomes the failure memo.
        val payReq = runCatching {
            buildPayReq(payParams, appId)
        }.getOrElse { throwable ->
            return@coroutineScope failure(throwable.message ?: "微信支付参数无效")
        }

        // Subscribe before sending so the callback result is not missed.
        val pendingResult = async {
            WeChatPayResultBus.results.first()
        }

        val sent = api.sendReq(payReq)
        if (!sent) {
            // coroutineScope waits for its children. Without this cancel, pay would stay suspended
            // until something was published.
            pendingResult.cancel()
            return@coroutineScope failure("微信支付拉起失败，请稍后重试")
        }

        // With no callback within 90 s the outcome is unknown, so the timeout result still sets
        // shouldConfirmOrder.
        withTimeoutOrNull(CALLBACK_TIMEOUT_MILLIS) {
            pendingResult.await()
        } ?: WeChatPayResult(
            resultCode = "timeout",
            isSuccess = false,
            shouldConfirmOrder = true,
            isCancelled = false,
            memo = "微信支付结果确认中"
        )
    }

    fun handleResponse(resp: BaseResp) {
        // Only ERR_OK asks for server confirmation. Any other non-cancel code uses errStr when it
        // isn't blank.
        val result = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> WeChatPayResult(
                resultCode = resp.errCode.toString(),
                isSuccess = true,
                shouldConfirmOrder = true,
                isCancelled = false,
                memo = "支付成功"
            )
            BaseResp.ErrCode.ERR_USER_CANCEL -> WeChatPayResult(
                resultCode = resp.errCode.toString(),
                isSuccess = false,
                shouldConfirmOrder = false,
                isCancelled = true,
                memo = "用户取消支付"
            )
            else -> WeChatPayResult(
                resultCode = resp.errCode.toString(),
                isSuccess = false,
                shouldConfirmOrder = false,
                isCancelled = false,
                memo = resp.errStr?.takeIf { it.isNotBlank() } ?: "微信支付失败，请稍后重试"
            )
        }
        // A pay call awaiting the bus takes this as its first value.
        WeChatPayResultBus.publish(result)
    }

    /**
     * Builds an API with the same app id but skips the empty-id check done in pay.
     */
    fun apiForCallback(context: Context): IWXAPI {
        val appId = WECHAT_APP_ID.trim()
        return createApi(context, appId)
    }

    private fun createApi(context: Context, appId: String): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        api.registerApp(appId)
        return api
    }

    private fun buildPayReq(payParams: String, fallbackAppId: String): PayReq {
        val json = JSONObject(payParams)
        // Each field accepts camelCase or lowercase keys, and partnerId also accepts mchId/mchid.
        // appId falls back to the configured id, and packageValue falls back to Sign=WXPay.
        val appId = json.firstNonBlank("appId", "appid") ?: fallbackAppId
        val partnerId = json.firstNonBlank("partnerId", "partnerid", "mchId", "mchid")
        val prepayId = json.firstNonBlank("prepayId", "prepayid")
        val nonceStr = json.firstNonBlank("nonceStr", "noncestr")
        val timeStamp = json.firstNonBlank("timeStamp", "timestamp")
        val packageValue = json.firstNonBlank("packageValue", "package") ?: "Sign=WXPay"
        val sign = json.firstNonBlank("sign")

        // Collects blank required names in list order. For example, blank nonceStr and sign yield
        // "nonceStr, sign".
        val missing = listOf(
            "appId" to appId,
            "partnerId" to partnerId,
            "prepayId" to prepayId,
            "nonceStr" to nonceStr,
            "timeStamp" to timeStamp,
            "sign" to sign
        ).filter { it.second.isNullOrBlank() }.joinToString { it.first }
        if (missing.isNotBlank()) {
            throw IllegalArgumentException("微信支付参数缺失: $missing")
        }

        return PayReq().apply {
            this.appId = appId
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.packageValue = packageValue
            this.sign = sign
        }
    }

    /**
     * Returns the first value, in key order, that is non-blank after trimming, or null.
     */
    private fun JSONObject.firstNonBlank(vararg keys: String): String? {
        return keys.firstNotNullOfOrNull { key -> optString(key).trim().takeIf { it.isNotBlank() } }
    }

    /**
     * Shared early-failure shape with code "fail" and every flag false.
     */
    private fun failure(message: String): WeChatPayResult = WeChatPayResult(
        resultCode = "fail",
        isSuccess = false,
        shouldConfirmOrder = false,
        isCancelled = false,
        memo = message
    )
}
