/*
 * Turns raw push extras JSON into a single pending PushRoute, which a later consume call takes and
 * clears.
 */
package com.meldabex.moodly.integration.push

import java.util.Collections
import org.json.JSONObject

object PushNavigationStore {
    private val consumed = Collections.synchronizedSet(linkedSetOf<String>())
    @Volatile
    private var pending: PushRoute? = null

    fun offer(rawExtras: String?) {
        // Null or malformed JSON is dropped silently.
        val json = runCatching { JSONObject(rawExtras.orEmpty()) }.getOrNull() ?: return
        val route = PushRoute(
            pushId = json.optString("pushId"),
            type = json.optString("type"),
            targetId = json.optString("targetId")
        )
        if (route.pushId.isBlank() || route.targetId.isBlank() ||
            route.type !in setOf("chat", "character", "activity", "system")
        ) return
        // Each push is routed at most once.
        synchronized(consumed) {
            // consumed is never pruned, so a repeated pushId is ignored for the life of the
            // process.
            if (!consumed.add(route.pushId)) return
        }
        // A newer valid push replaces any route not yet consumed.
        pending = route
    }

    fun consume(): PushRoute? = pending.also { pending = null }
}
