/*
 * One draft delivery row keyed by a Long id; new rows default to an empty name and quantity one.
 */
package com.meldabex.moodly.ui.screens

internal data class DeliveryDraftItem(
    val id: Long,
    val name: String = "",
    val quantity: Int = 1,
)
