/*
 * Records page-view and event analytics through one process-wide object. It forwards named events
 * with key/value payloads to whichever AnalyticsTracker was last bound, and until bind is called
 * every track call does nothing. Page tracking keeps one active page, route key and start time
 * under a lock: trackPageShow replaces them and emits a hide event with the duration of the
 * previous page, while trackPageHide clears them. Click and API-error events read the active page
 * to tag their payloads. Names pass through stableName, and the tracker is always called after the
 * lock is released.
 */
package com.meldabex.moodly.integration.analytics

import java.util.Locale

object GlobalAnalytics {
    /**
     * Volatile so that a tracker bound on one thread is seen by track calls on other threads
     * without taking stateLock.
     */
    @Volatile
    private var tracker: AnalyticsTracker? = null
    /**
     * Guards currentPage, currentRouteKey and pageStartedAtMs, which are always changed together;
     * null, null and 0 mean no page is active.
     */
    private val stateLock = Any()
    private var currentPage: String? = null
    private var currentRouteKey: String? = null
    private var pageStartedAtMs: Long = 0L

    /** The route on top of the nav back stack, kept in step by the nav host. */
    @Volatile
    var currentBackStackRoute: String = ""
        private set

    /**
     * Replaces any earlier tracker; events sent before the first bind are dropped, not queued.
     */
    fun bind(tracker: AnalyticsTracker) {
        this.tracker = tracker
    }

    fun updateCurrentBackStackRoute(route: String) {
        currentBackStackRoute = route
    }

    fun trackPageShow(
        page: String,
        routeKey: String? = null,
        source: String = "global_nav",
        params: Map<String, Any?> = emptyMap(),
    ) {
        // With an empty fallback, only a blank page name gives a blank result and is skipped; a
        // name made only of symbols still gets an underscore-plus-hash name.
        var stablePage = stableName(page, fallback = "")
        if (stablePage.isBlank()) {
            return
        }
        // The route defaults to the page, so page "Home Screen" with no routeKey gives
        // "home_screen" for both.
        val stableRoute = stableName(routeKey ?: page, fallback = stablePage)
        val now = System.currentTimeMillis()
        var pendingHide: Map<String, Any>? = null

        synchronized(stateLock) {
            // Showing the same page and route again is ignored, so the duration is not restarted
            // and no duplicate events are sent.
            if (currentPage == stablePage && currentRouteKey == stableRoute) {
                return
            }

            val prevPage = currentPage
            val prevStartedAtMs = pageStartedAtMs
            val prevRouteKey = currentRouteKey
            currentPage = stablePage
            currentRouteKey = stableRoute
            pageStartedAtMs = now

            // Example: if the old page started at 1000 and now is 4500, the hide carries
            // duration_ms 3500; coercion keeps a clock step backwards from giving a negative
            // value.
            if (prevPage != null && prevStartedAtMs > 0L) {
                pendingHide = linkedMapOf(
                    "page" to prevPage,
                    "route_key" to (prevRouteKey ?: prevPage),
                    "duration_ms" to (now - prevStartedAtMs).coerceAtLeast(0L),
                    "exit_type" to "route_change",
                )
            }
        }

        // Sent outside the lock and before the show, so the stream reads hide-old then show-new.
        pendingHide?.let { tracker?.track("global_page_hide", it) }
        tracker?.track(
            "global_page_show",
            payload(
                "page" to stablePage,
                "route_key" to stableRoute,
                "source" to source,
                params = params,
            ),
        )
    }

    fun trackPageHide(
        page: String? = null,
        exitType: String = "dispose",
    ) {
        val stablePage = page?.let { stableName(it, fallback = "") }
        val now = System.currentTimeMillis()
        var payload: Map<String, Any>? = null

        synchronized(stateLock) {
            // Returns with no event when no page is active, so a second hide for the same page
            // emits nothing.
            val activePage = currentPage ?: return
            // A named hide for a different page is ignored, so a late hide from an old screen
            // cannot end the newer page; a null or blank name ends whatever page is active.
            if (!stablePage.isNullOrBlank() && stablePage != activePage) {
                return
            }

            val startedAt = pageStartedAtMs
            val activeRoute = currentRouteKey
            currentPage = null
            currentRouteKey = null
            pageStartedAtMs = 0L
            payload = linkedMapOf(
                "page" to activePage,
                "route_key" to (activeRoute ?: activePage),
                "duration_ms" to (now - startedAt).coerceAtLeast(0L),
                "exit_type" to exitType,
            )
        }

        payload?.let { tracker?.track("global_page_hide", it) }
    }

    fun trackButtonClick(
        buttonName: String? = null,
        module: String? = null,
        params: Map<String, Any?> = emptyMap(),
    ) {
        // The active page is read under the lock; "unknown" is used when no page is active.
        val page = synchronized(stateLock) { currentPage }
        tracker?.track(
            "global_button_click",
            payload(
                "button_name" to stableName(buttonName, fallback = "button"),
                "page" to (page ?: "unknown"),
                "module" to stableName(module, fallback = "common"),
                params = params,
            ),
        )
    }

    fun trackEvent(
        event: String,
        params: Map<String, Any?> = emptyMap(),
    ) {
        // Blank names are dropped; the event name and params are otherwise passed through
        // unnormalized, nulls included.
        if (event.isBlank()) return
        tracker?.track(event, params)
    }

    fun trackApiError(
        endpointKey: String?,
        method: String?,
        httpStatus: Int? = null,
        errorType: String,
        errorCode: String? = null,
        durationMs: Long? = null,
        retryable: Boolean = false,
        params: Map<String, Any?> = emptyMap(),
    ) {
        val page = synchronized(stateLock) { currentPage }
        tracker?.track(
            "global_api_error",
            payload(
                "page" to (page ?: "unknown"),
                "action_name" to method,
                "endpoint_key" to stableName(endpointKey, fallback = "unknown_endpoint"),
                "http_status" to httpStatus,
                "error_type" to errorType,
                "error_code" to (errorCode ?: httpStatus?.let { "http_$it" }),
                "retryable" to retryable,
                "duration_ms" to durationMs,
                params = params,
            ),
        )
    }

    fun trackResourceLoadFail(
        page: String,
        resourceType: String,
        errorType: String,
        errorCode: String? = null,
        params: Map<String, Any?> = emptyMap(),
    ) {
        tracker?.track(
            "global_resource_load_fail",
            payload(
                "page" to stableName(page, fallback = "unknown"),
                "resource_type" to stableName(resourceType, fallback = "resource"),
                "error_type" to errorType,
                "error_code" to errorCode,
                params = params,
            ),
        )
    }

    // Normalizes to lowercase snake_case of at most 80 chars; if nothing survives, uses the fallback plus a hash.
    fun stableName(
        rawValue: String?,
        fallback: String = "unknown",
    ): String {
        val value = rawValue?.trim().orEmpty()
        if (value.isBlank()) return fallback
        // Example: "  Home Screen! " becomes "home_screen".
        val normalized = value.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')
        // A value with no letters or digits, such as "!!!" with fallback "button", becomes
        // "button_" plus the hex of its hash.
        return normalized.take(80).ifBlank { "${fallback}_${value.hashCode().toUInt().toString(16)}".take(80) }
    }

    /**
     * Fixed pairs go in first and params second, so a params entry with the same key overwrites a
     * fixed field; the linked map keeps insertion order.
     */
    private fun payload(
        vararg pairs: Pair<String, Any?>,
        params: Map<String, Any?> = emptyMap(),
    ): Map<String, Any> {
        val out = linkedMapOf<String, Any>()
        for ((key, value) in pairs) {
            if (key.isNotBlank() && value != null) {
                out[key] = value
            }
        }
        for ((key, value) in params) {
            if (key.isNotBlank() && value != null) {
                out[key] = value
            }
        }
        return out
    }
}
