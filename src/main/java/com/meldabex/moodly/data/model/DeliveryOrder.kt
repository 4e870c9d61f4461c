/*
 * Delivery order whose item list drives the derived preview text below.
 */
package com.meldabex.moodly.data.model

data class DeliveryOrder(
    val orderId: String,
    val direction: String,
    val shopName: String,
    val items: List<DeliveryOrderItem>,
    val amount: String,
    val remark: String = "",
    val imageUrl: String? = null,
    val previewImageUrl: String? = null,
    val createdAt: String,
) {
    /**
     * Each item counts as at least 1, and an empty list still gives 1.
     */
    val totalQuantity: Int
        get() = items.sumOf { item -> item.quantity.coerceAtLeast(1) }.coerceAtLeast(1)

    /**
     * A missing or blank first item name falls back to a fixed label.
     */
    val firstItemName: String
        get() = items.firstOrNull()
            ?.name
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            .orEmpty()
            .ifBlank { "外卖" }

    /**
     * A total of 1 shows only the name, with no count.
     */
    val previewSubtitle: String
        get() = if (totalQuantity <= 1) firstItemName else "$firstItemName 等${totalQuantity}件"
}
