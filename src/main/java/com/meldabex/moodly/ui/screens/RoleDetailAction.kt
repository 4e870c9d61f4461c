/*
 * Maps route strings to role-detail actions; fromRouteValue returns Chat for a null or unmatched
 * value, so "share" gives Share and "edit" gives Chat.
 */
package com.meldabex.moodly.ui.screens

internal enum class RoleDetailAction(val routeValue: String) {
    Chat("chat"),
    Share("share");

    companion object {
        fun fromRouteValue(value: String?): RoleDetailAction = entries.firstOrNull { it.routeValue == value } ?: Chat
    }
}
