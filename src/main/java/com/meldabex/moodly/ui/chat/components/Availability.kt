/*
 * Maps a raw status string, ignoring case, to an Availability. Null or unknown text yields
 * AVAILABLE.
 */
package com.meldabex.moodly.ui.chat.components

enum class Availability {
    AVAILABLE,
    BUSY,
    AWAY,
    SLEEPING,

    ;

    companion object {
        fun from(raw: String?): Availability =
            Availability.entries.firstOrNull { it.name.equals(raw.orEmpty(), ignoreCase = true) }
                ?: AVAILABLE
    }
}
