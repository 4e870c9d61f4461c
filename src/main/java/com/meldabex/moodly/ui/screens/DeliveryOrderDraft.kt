/*
 * Groups a delivery order draft, keeping the amount as unparsed text.
 */
package com.meldabex.moodly.ui.screens

internal data class DeliveryOrderDraft(
    val shopName: String,
    val items: List<DeliveryDraftItem>,
    val amount: String,
    val remark: String,
)
