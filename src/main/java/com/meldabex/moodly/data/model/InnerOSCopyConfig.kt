/*
 * Holds one experiment copy variant and checks whether it may be shown.
 */
package com.meldabex.moodly.data.model

data class InnerOSCopyConfig(
    val experiment_key: String,
    val variant_key: String,
    val experiment_version: Int,
    val title: String,
    val copy_revision: Int
) {
    /**
     * True only for the fixed key, variant think, peek or unspoken, positive version and revision,
     * and a non-blank title of at most 60 characters.
     */
    fun isValid(): Boolean {
        return experiment_key == "chat_inner_os_entry_copy_20260922" &&
            variant_key in setOf("think", "peek", "unspoken") &&
            experiment_version > 0 &&
            copy_revision > 0 &&
            title.isNotBlank() &&
            title.length <= 60
    }
}
