/*
 * One named line of a delivery order, quantity defaulting to one.
 */
package com.meldabex.moodly.data.model

data class DeliveryOrderItem(
    val name: String,
    val quantity: Int = 1,
)
