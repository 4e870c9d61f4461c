/*
 * Fetches the device OAID through UMConfigure's callback API and caches it for the life of the
 * process. getOaid returns the cached value when one exists. Otherwise requestOaid, under a lock,
 * either reuses the single in-flight CompletableDeferred or starts a new SDK request, so
 * concurrent callers share one callback. The callback normalizes the result, caches non-null
 * values and completes the deferred. getOaid waits at most three seconds, returns null on timeout
 * or on a rejected value, and caches only real values, so later calls try again.
 */
package com.meldabex.moodly.integration.attribution

import android.content.Context
import com.umeng.commonsdk.UMConfigure
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class OaidProvider @Inject constructor(
    @ApplicationContext context: Context
) {
    private val appContext = context.applicationContext
    private val lock = Any()

    /**
     * Volatile, so the fast-path read outside the lock sees values written from the SDK callback
     * thread.
     */
    @Volatile
    private var cachedOaid: String? = null

    @Volatile
    private var inFlight: CompletableDeferred<String?>? = null

    suspend fun getOaid(): String? {
        cachedOaid?.let { return it }

        val deferred = requestOaid()
        // The timeout only stops this caller from waiting and does not cancel the SDK request, so
        // a late callback still fills the cache.
        val oaid = withTimeoutOrNull(OAID_TIMEOUT_MILLIS) {
            deferred.await()
        }.normalizeOaid()

        if (oaid == null) {
            // After a timeout, the request is detached so the next caller starts a fresh one; a
            // deferred that completed with null was already cleared by completeOaidRequest.
            if (!deferred.isCompleted) {
                clearInFlight(deferred)
            }
            return null
        }

        cachedOaid = oaid
        return oaid
    }

    private fun requestOaid(): CompletableDeferred<String?> = synchronized(lock) {
        // The cache is checked again under the lock, and the value is wrapped in an
        // already-completed deferred so getOaid follows its normal path.
        cachedOaid?.let { return completedDeferred(it) }
        inFlight?.let { return it }

        val deferred = CompletableDeferred<String?>()
        inFlight = deferred

        // If getOaid throws synchronously, the deferred is completed with null so waiters are not
        // held for the full timeout.
        val requestResult = runCatching {
            UMConfigure.getOaid(appContext) { result ->
                completeOaidRequest(deferred, result.normalizeOaid())
            }
        }

        requestResult.onFailure {
            completeOaidRequest(deferred, null)
        }

        deferred
    }

    private fun completeOaidRequest(
        deferred: CompletableDeferred<String?>,
        oaid: String?
    ) {
        if (oaid != null) {
            cachedOaid = oaid
        }
        deferred.complete(oaid)
        clearInFlight(deferred)
    }

    /**
     * The identity check keeps a late, abandoned request from clearing a newer in-flight one.
     */
    private fun clearInFlight(deferred: CompletableDeferred<String?>) {
        synchronized(lock) {
            if (inFlight === deferred) {
                inFlight = null
            }
        }
    }

    private fun completedDeferred(value: String?): CompletableDeferred<String?> {
        return CompletableDeferred<String?>().apply { complete(value) }
    }

    /**
     * Trims the value, then returns null when it is empty, "unknown", "null" or "unsupported" in
     * any case, or all zeros once dashes are removed; for example,
     * "00000000-0000-0000-0000-000000000000" becomes null.
     */
    private fun String?.normalizeOaid(): String? {
        val oaid = this?.trim().orEmpty()
        if (oaid.isEmpty()) {
            return null
        }

        val lowerCase = oaid.lowercase(Locale.ROOT)
        val isRejected = lowerCase == "unknown" ||
            lowerCase == "null" ||
            lowerCase == "unsupported" ||
            lowerCase.replace("-", "").all { it == '0' }
        return oaid.takeUnless { isRejected }
    }

    private companion object {
        const val TAG = "OaidProvider"
        const val OAID_TIMEOUT_MILLIS = 3_000L
    }
}
