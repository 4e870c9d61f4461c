/*
 * Static bridge that forwards API, network and resource-load failures to a ClientLogger once one
 * is bound.
 */
package com.meldabex.moodly.integration.logging

object GlobalClientLogReporter {

    /**
     * Until bind runs, the field is null and every report is silently dropped; Volatile makes a
     * binding done on one thread visible to other threads.
     */
    @Volatile
    private var logger: ClientLogger? = null

    fun bind(logger: ClientLogger) {
        this.logger = logger
    }

    fun logApiError(
        endpointKey: String?,
        method: String?,
        httpStatus: Int? = null,
        errorType: String,
        errorCode: String? = null,
        durationMs: Long? = null,
        context: Map<String, Any?> = emptyMap(),
    ) {
        // A null httpStatus gives a warn "network" event; otherwise the event is an error "api"
        // event. messageKey uses errorCode first, then "http_<status>", then errorType, so a 404
        // with no code gives "http_404".
        logger?.log(
            level = if (httpStatus == null) {
                "warn"
            } else {
                "error"
            },
            category = if (httpStatus == null) "network" else "api",
            actionName = method,
            endpointKey = endpointKey,
            errorType = errorType,
            errorCode = errorCode,
            httpStatus = httpStatus,
            messageKey = errorCode ?: httpStatus?.let { "http_$it" } ?: errorType,
            context = context + mapOf("duration_ms" to durationMs),
        )
    }

    fun logResourceLoadFail(
        page: String,
        resourceType: String,
        actionName: String,
        endpointKey: String?,
        errorType: String,
        errorCode: String?,
        httpStatus: Int? = null,
        context: Map<String, Any?> = emptyMap(),
    ) {
        // category is resourceType, so a blank type makes ClientLogger drop the event; "image"
        // gives the messageKey "image_load_failed".
        logger?.log(
            level = "warn",
            category = resourceType,
            page = page,
            actionName = actionName,
            endpointKey = endpointKey,
            errorType = errorType,
            errorCode = errorCode,
            httpStatus = httpStatus,
            messageKey = "${resourceType}_load_failed",
            context = context,
        )
    }
}
