/*
 * Maps raw strategy strings to enum constants, defaulting to CLOSE.
 */
package com.meldabex.moodly.data.model

enum class StartupStrategyType(val value: String) {
    CLOSE("close"),
    OPTIONAL_UPDATE("optional_update"),
    FORCE_UPDATE("force_update"),
    MIGRATION_WEB("migration_web");

    companion object {
        fun from(rawValue: String?): StartupStrategyType {
            // Trims and lowercases first, so " Force_Update " matches FORCE_UPDATE; null or
            // unknown input yields CLOSE.
            val normalized = rawValue?.trim()?.lowercase()
            return entries.firstOrNull { it.value == normalized } ?: CLOSE
        }
    }
}
