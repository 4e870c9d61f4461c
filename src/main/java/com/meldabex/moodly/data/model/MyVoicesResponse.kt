/*
 * Wraps a list of MyVoiceItem, which stays empty when nothing sets items.
 */
package com.meldabex.moodly.data.model

data class MyVoicesResponse(
    val items: List<MyVoiceItem> = emptyList()
)
