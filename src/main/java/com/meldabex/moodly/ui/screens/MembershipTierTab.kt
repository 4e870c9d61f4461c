/*
 * Defines the two membership tier tabs, each with a lookup key and a display title; fromKey maps
 * an incoming key back to its tab.
 */
package com.meldabex.moodly.ui.screens

internal enum class MembershipTierTab(val key: String, val title: String) {
    Vip("vip", "VIP"),
    /**
     * The Pro tab uses the key "svip", so fromKey(" SVIP ") returns Pro.
     */
    Pro("svip", "SVIP");

    companion object {
        // Matches the trimmed, lower-cased value against each tab key; null when nothing matches.
        fun fromKey(value: String?): MembershipTierTab? {
            return values().firstOrNull { it.key == value?.trim()?.lowercase() }
        }
    }
}
