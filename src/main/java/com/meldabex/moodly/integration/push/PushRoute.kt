/*
 * Holds the push ID, route type and target ID parsed by PushNavigationStore.
 */
package com.meldabex.moodly.integration.push

data class PushRoute(val pushId: String, val type: String, val targetId: String)
