/*
 * Runs an Alipay order string through PayTask.payV2 off the main thread and turns the returned
 * status map into an AlipayResult. Exceptions from the call are logged and become a failed result,
 * so callers get a value instead of a throw.
 */
package com.meldabex.moodly.data.payment

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.meldabex.moodly.data.network.toUserFacingMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AlipayHelper {
    private const val TAG = "AlipayHelper"
    
    /**
     * 调起支付宝 APP 付款
     * @param activity Activity 上下文
     * @param orderInfo 支付宝 orderString（用于 PayTask.payV2）
     * @return AlipayResult 支付结果
     */
    suspend fun pay(activity: Activity, orderInfo: String): AlipayResult {
        // Alipay SDK is a blocking IO call.
        return withContext(Dispatchers.IO) {
            try {
            val payTask = PayTask(activity)
            val result = payTask.payV2(
                orderInfo,
                true // 是否显示加载框
             )
            
            // A missing key gives an empty status, which matches none of the codes below, so the
            // result is a plain failure with no order confirmation.
            val resultStatus = result["resultStatus"] ?: ""
            val memo = result["memo"] ?: ""
            
            AlipayResult(
                resultStatus = resultStatus,
                isSuccess = resultStatus == "9000",
                shouldConfirmOrder = resultStatus == "9000" || resultStatus == "8000" || resultStatus == "6004",
                isCancelled = resultStatus == "6001",
                memo = memo
            )
        } catch (e: Exception) {
                Log.e(TAG, "payV2 exception", e)
                // On an exception the status is 4000 and every flag is false. The memo falls back
                // to the fixed text when no user-facing message comes back.
                AlipayResult(
                    resultStatus = "4000",
                    isSuccess = false,
                    shouldConfirmOrder = false,
                    isCancelled = false,
                    memo = e.toUserFacingMessage("支付异常") ?: "支付异常"
                )
            }
        }
    }

    /**
     * Uses the same payV2 call and status mapping as pay.
     */
    suspend fun sign(activity: Activity, signInfo: String): AlipayResult {
        return pay(activity, signInfo)
    }
}
