/*
 * Application entry point: after Hilt sets its injected members, onCreate wires process-wide
 * services in a fixed order: lifecycle observer, log reporter, crash reporter, analytics, then
 * push. It calls the two ...IfConsented methods on every start and leaves the consent decision to
 * them. It also offers one voice-call latency report that any holder of the application can call.
 */
package com.meldabex.moodly

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.meldabex.moodly.core.AppLifecycleObserver
import com.meldabex.moodly.integration.analytics.UmengInitializer
import com.meldabex.moodly.integration.attribution.AttributionReporter
import com.meldabex.moodly.integration.logging.ClientLogger
import com.meldabex.moodly.integration.logging.CrashReporter
import com.meldabex.moodly.integration.logging.GlobalClientLogReporter
import com.meldabex.moodly.integration.push.PushManager
import com.meldabex.moodly.integration.push.PushManagerHolder
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class MoodlyApplication : Hilt_MoodlyApplication() {
    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    @Inject
    lateinit var umengInitializer: UmengInitializer

    @Inject
    lateinit var attributionReporter: AttributionReporter

    @Inject
    lateinit var clientLogger: ClientLogger

    @Inject
    lateinit var crashReporter: CrashReporter

    @Inject
    lateinit var pushManager: PushManager

    /**
     * The members are injected by super.onCreate. A crash stored by the previous run is uploaded
     * when the reporter is installed; Umeng and push start only once privacy consent exists.
     */
    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
        // Bound before the crash reporter and the initializers run, so anything in the later steps
        // that reports through GlobalClientLogReporter already has a logger.
        GlobalClientLogReporter.bind(clientLogger)
        crashReporter.install()
        umengInitializer.initializeIfConsented()
        // The holder is filled on every start, even when the next call starts nothing for want of
        // consent, so other code can reach the manager through it.
        PushManagerHolder.manager = pushManager
        pushManager.initializeIfConsented()
    }

    /**
     * Reports how long a barge-in turn of a voice call waited between being accepted and being
     * processed.
     */
    fun recordVoiceEchoBargeInUserLatency(
        clientMessageId: String,
        acceptedElapsedMs: Long,
        processingStartedElapsedMs: Long,
        processingStartedWallMs: Long,
    ) {
        // latency_ms is the difference of two elapsed-clock readings. For example, accepted at
        // 12000 and processing at 12350 gives 350. It isn't clamped, so a start before acceptance
        // logs a negative value; the wall-clock time is sent separately to date the event.
        clientLogger.log(
            level = "info",
            category = "voice_call",
            actionName = "barge_in_user_latency",
            context = mapOf(
                "client_message_id" to clientMessageId,
                "latency_ms" to (processingStartedElapsedMs - acceptedElapsedMs),
                "processing_started_at_ms" to processingStartedWallMs,
            ),
        )
    }

    companion object {
        const val UMENG_CHANNEL = "yingyongbao"
    }
}
