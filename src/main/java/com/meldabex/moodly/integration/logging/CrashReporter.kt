/*
 * Saves an uncaught crash to SharedPreferences before the process ends and uploads it through
 * ClientLogger on a later start. install first flushes any crash saved by an earlier run, then
 * wraps the default uncaught-exception handler only once. The stored record is cleared only when
 * the upload succeeds and its log id still matches.
 */
package com.meldabex.moodly.integration.logging

import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import com.meldabex.moodly.MoodlyApplication
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.system.exitProcess

@Singleton
class CrashReporter @Inject constructor(
    @ApplicationContext context: Context,
    private val clientLogger: ClientLogger,
) {

    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Stops the handler from being chained twice when install is called more than once.
     */
    private val installed = AtomicBoolean(false)

    fun install() {
        // Runs on every install call, even when the handler is already in place.
        flushPendingCrash()
        if (!installed.compareAndSet(false, true)) return

        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // runCatching makes sure a failure while saving still lets the crash reach the previous
        // handler or the process exit.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching { persistCrash(thread, throwable) }

            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable)
            } else {
                Process.killProcess(Process.myPid())
                exitProcess(10)
            }
        }
    }

    fun flushPendingCrash() {
        // If no log id is stored, there is no pending crash; other missing fields fall back to the
        // current time or to empty strings.
        val logId = prefs.getString(KEY_LOG_ID, null) ?: return
        val occurredAt = prefs.getString(KEY_OCCURRED_AT, null) ?: Instant.now().toString()
        val threadName = prefs.getString(KEY_THREAD_NAME, null).orEmpty()
        val exceptionClass = prefs.getString(KEY_EXCEPTION_CLASS, null).orEmpty()
        val exceptionSummary = prefs.getString(KEY_EXCEPTION_SUMMARY, null).orEmpty()
        val crashStack = prefs.getString(KEY_CRASH_STACK, null).orEmpty()

        // The stored log id is reused, so repeated flushes before a success all report the same
        // event id; a blank exception class gives a null errorCode.
        clientLogger.log(
            logId = logId,
            occurredAt = occurredAt,
            level = "error",
            category = "crash",
            actionName = "uncaught_exception",
            errorType = "uncaught_exception",
            errorCode = exceptionClass.ifBlank { null },
            messageKey = "android_uncaught_exception",
            context = mapOf(
                "thread_name" to threadName,
                "exception_class" to exceptionClass,
                "exception_summary" to exceptionSummary,
                "crash_stack" to crashStack,
                "app_channel" to MoodlyApplication.UMENG_CHANNEL,
                "app_version" to "1.2.5",
            ),
            onUploaded = { clearPendingCrash(logId) },
        )
    }

    private fun persistCrash(thread: Thread, throwable: Throwable) {
        // There is a single record slot, so a newer crash replaces an older one that was never
        // sent; commit writes synchronously because the process is about to end.
        prefs.edit()
            .putString(KEY_LOG_ID, UUID.randomUUID().toString())
            .putString(KEY_OCCURRED_AT, Instant.now().toString())
            .putString(KEY_THREAD_NAME, thread.name.take(128))
            .putString(KEY_EXCEPTION_CLASS, throwable::class.java.name.take(256))
            .putString(KEY_EXCEPTION_SUMMARY, throwable.message.orEmpty().take(512))
            .putString(KEY_CRASH_STACK, throwable.stackTraceToString().take(4096))
            .commit()
    }

    private fun clearPendingCrash(uploadedLogId: String) {
        // If a different crash was stored while this upload was in flight, its id no longer
        // matches and the record is kept.
        if (prefs.getString(KEY_LOG_ID, null) != uploadedLogId) return
        prefs.edit().clear().apply()
    }

    private companion object {
        const val PREFS_NAME = "moodly_crash_reporter"
        const val KEY_LOG_ID = "log_id"
        const val KEY_OCCURRED_AT = "occurred_at"
        const val KEY_THREAD_NAME = "thread_name"
        const val KEY_EXCEPTION_CLASS = "exception_class"
        const val KEY_EXCEPTION_SUMMARY = "exception_summary"
        const val KEY_CRASH_STACK = "crash_stack"
    }
}
