/*
 * Runs one rewarded video ad per call to show and suspends until it resolves. show first gets a
 * session from the task center repository and checks it against the requested placement. It then
 * builds a TopOn rewarded ad carrying the session's user id and custom data, loads it, and shows
 * it as soon as it loads. Listener callbacks, two main-thread timeouts and coroutine cancellation
 * all funnel into one finish step, so the caller is resumed with at most one Result.
 */
package com.meldabex.moodly.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.repository.TaskCenterRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.suspendCancellableCoroutine

@Singleton
class RewardedAdCoordinator @Inject constructor(
    private val taskCenterRepository: TaskCenterRepository,
    private val topOnGateway: TopOnAdGateway,
    private val telemetry: AdTelemetry,
) {
    /**
     * Holds the ad of the call in progress. It is set when the ad is built and set back to null by
     * finish, by cancellation and when startup throws.
     */
    private var activeAd: ATRewardVideoAd? = null

    /**
     * Completed is returned only from the close callback. Every other ending, including timeouts
     * and setup failures, becomes Unavailable with a user-facing message.
     */
    sealed interface Result {
        data object Completed : Result
        data class Unavailable(val message: String) : Result
    }

    suspend fun show(
        activity: Activity,
        activityConfig: RewardedAdActivity,
    ): Result {
        if (
            "YOUR_TOPON_PLACEMENT_ID".isBlank() ||
            "YOUR_TOPON_APP_ID".isBlank() ||
            "YOUR_TOPON_APP_KEY".isBlank()
        ) return Result.Unavailable("广告配置暂不可用")

        // A Loading response is treated as a failure rather than waited on.
        val session = when (val response = taskCenterRepository.createRewardedAdSession()) {
            is Resource.Success -> response.data
            is Resource.Error -> return Result.Unavailable(response.message ?: "广告暂不可用")
            is Resource.Loading -> return Result.Unavailable("广告加载中，请稍后重试")
        }
        // The session must carry a user id and custom data and be issued for the same placement
        // the caller asked for. Otherwise no ad is loaded.
        if (
            session.userId.isBlank() ||
            session.customData.isBlank() ||
            session.placementId != activityConfig.placementId
        ) {
            return Result.Unavailable("广告会话无效，请稍后重试")
        }

        return suspendCancellableCoroutine { continuation ->
            val mainHandler = Handler(Looper.getMainLooper())
            // finished makes finish idempotent, so a timeout racing a listener callback cannot
            // resume the continuation twice.
            var finished = false
            // Becomes true once show is called. After that, load success and load failure
            // callbacks are ignored, so a second load event cannot show the ad again or end the
            // call.
            var showRequested = false
            var timeout: Runnable? = null

            // Single exit point: it cancels any pending timeout, drops the ad reference and
            // resumes only if the coroutine is still waiting.
            fun finish(result: Result) {
                if (finished) return
                finished = true
                timeout?.let { mainHandler.removeCallbacks(it) }
                activeAd = null
                if (continuation.isActive) continuation.resume(result) { }
            }

            // Only one timeout is pending at a time, because arming a new one removes the previous
            // runnable first. For example, the 45 s load timeout is replaced by the 15 s show
            // timeout when the ad loads.
            fun armTimeout(delayMillis: Long, message: String) {
                timeout?.let { mainHandler.removeCallbacks(it) }
                val runnable = Runnable { finish(Result.Unavailable(message)) }
                timeout = runnable
                mainHandler.postDelayed(runnable, delayMillis)
            }

            // On cancellation finished stays false, but the guarded callbacks and finish both
            // check continuation.isActive, so later SDK events cannot resume it.
            continuation.invokeOnCancellation {
                timeout?.let { mainHandler.removeCallbacks(it) }
                activeAd = null
            }
            armTimeout(45_000L, "广告加载超时，请重试")

            try {
                topOnGateway.ensureInitialized(activity)
                val ad = ATRewardVideoAd(activity, session.placementId).also { activeAd = it }
                ad.setLocalExtra(
                    mapOf(
                        "user_id" to session.userId,
                        "user_custom_data" to session.customData,
                    ),
                )
                ad.setAdListener(object : ATRewardVideoListener {
                    override fun onRewardedVideoAdLoaded() {
                        if (finished || !continuation.isActive || showRequested) return
                        // Even after a load event the ad may not be ready, or the activity may be
                        // finishing or destroyed; in that case show is skipped and the call ends.
                        if (!ad.isAdReady || activity.isFinishing || activity.isDestroyed) {
                            finish(Result.Unavailable("广告暂未就绪，请重试"))
                            return
                        }
                        telemetry.trackRewarded(
                            event = "ad_rewarded_show",
                            placementId = session.placementId,
                            errorCode = null,
                        )
                        showRequested = true
                        armTimeout(15_000L, "广告未能展示，请重试")
                        try {
                            ad.show(activity)
                        } catch (_: Exception) {
                            finish(Result.Unavailable("广告展示失败，请重试"))
                        }
                    }

                    override fun onRewardedVideoAdFailed(error: AdError?) {
                        if (finished || !continuation.isActive || showRequested) return
                        telemetry.trackRewarded(
                            event = "ad_rewarded_load_fail",
                            placementId = session.placementId,
                            errorCode = error?.fullErrorInfo,
                        )
                        finish(Result.Unavailable("广告加载失败，请稍后重试"))
                    }

                    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
                        if (finished || !continuation.isActive) return
                        // Once playback starts no timeout remains. The call waits for close or
                        // play failure, however long the video runs.
                        timeout?.let { mainHandler.removeCallbacks(it) }
                        logRewardDiagnostic("play_start", adInfo)
                    }

                    override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
                        logRewardDiagnostic("play_end", adInfo)
                    }

                    override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {
                        logRewardDiagnostic("play_failed", adInfo)
                        finish(Result.Unavailable("广告播放失败，请重试"))
                    }

                    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) = Unit

                    override fun onReward(adInfo: ATAdInfo?) {
                        logRewardDiagnostic("reward", adInfo)
                        telemetry.trackRewarded(
                            event = "ad_rewarded_complete",
                            placementId = session.placementId,
                            errorCode = null,
                        )
                    }

                    // Diagnostics run before the guard, so a close arriving after a timeout still
                    // reaches logRewardDiagnostic. Only a close while the call is still waiting
                    // yields Completed.
                    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
                        logRewardDiagnostic("close", adInfo)
                        if (finished || !continuation.isActive) return
                        telemetry.trackRewarded(
                            event = "ad_rewarded_close",
                            placementId = session.placementId,
                            errorCode = null,
                        )
                        finish(Result.Completed)
                    }
                })
                // The local extras and the listener are both set before load is called.
                telemetry.trackRewarded(
                    event = "ad_rewarded_load_start",
                    placementId = session.placementId,
                    errorCode = null,
                )
                ad.load()
            } catch (_: Throwable) {
                activeAd = null
                finish(Result.Unavailable("广告启动失败，请稍后重试"))
            }
        }
    }

    internal fun logRewardDiagnostic(event: String, adInfo: ATAdInfo?) {}
}
