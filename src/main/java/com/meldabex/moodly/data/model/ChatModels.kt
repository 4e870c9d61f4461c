/*
 * Holds the official assistant's uid and a check that marks a chat as belonging to it.
 */
package com.meldabex.moodly.data.model

const val OFFICIAL_ACCOUNT_UID = "moodly-official-assistant"
const val OFFICIAL_ACCOUNT_MIN_CLIENT_VERSION = "1.1.4"

fun ChatItem.isOfficialAccount(): Boolean {
    // Trim ignores surrounding whitespace in the uid, but the match is still case-sensitive.
    return character_uid.trim() == OFFICIAL_ACCOUNT_UID
}
