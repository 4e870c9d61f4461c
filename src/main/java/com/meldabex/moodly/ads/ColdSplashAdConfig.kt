/*
 * Holds whether the cold-start splash ad may run and for which placement, parsed leniently from
 * the startup strategy's ext map; the coordinator also treats a blank placement as off.
 */
package com.meldabex.moodly.ads

import com.meldabex.moodly.data.model.StartupStrategyResponse

/**
 * Cold-start splash ad settings from the startup strategy. The default is off, so without a
 * strategy no splash ad is shown.
 */
data class ColdSplashAdConfig(
    val enabled: Boolean = false,
    val placementId: String = "",
) {
    companion object {
        /**
         * Reads ext.cold_splash_ad {enabled, placement_id}. A missing or non-map entry, or a
         * value that is not a readable boolean, leaves the ad off.
         */
        fun from(response: StartupStrategyResponse): ColdSplashAdConfig {
            val ad = response.ext?.get("cold_splash_ad") as? Map<*, *> ?: return ColdSplashAdConfig()
            // Accepted forms are a Boolean true, or the strings 1, true, yes or on in any case
            // with spaces trimmed ("Yes " gives true, "0" gives false). A number counts when its
            // integer part is non-zero: 2.7 gives true, while 0.5 truncates to 0 and gives false.
            val enabled = when (val value = ad["enabled"]) {
                is Boolean -> value
                is String -> value.trim().lowercase() in setOf("1", "true", "yes", "on")
                is Number -> value.toInt() != 0
                else -> false
            }
            // A non-string or absent placement_id becomes an empty string, which later keeps the
            // ad off even when enabled is true.
            val placementId = (ad["placement_id"] as? String)?.trim().orEmpty()
            return ColdSplashAdConfig(enabled = enabled, placementId = placementId)
        }
    }
}
