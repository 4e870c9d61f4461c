/*
 * Builds a ChatListResponse from either a bare JSON array of chats or an object wrapping them
 * under items, delegating each element to ChatItem deserialization.
 */
package com.meldabex.moodly.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.ChatListResponse
import java.lang.reflect.Type

class ChatListResponseDeserializer : JsonDeserializer<ChatListResponse> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ChatListResponse {
        // A null payload, or an object without an items array, yields an empty list; any primitive
        // payload throws JsonParseException.
        val items = when {
            json == null || json.isJsonNull -> emptyList()
            // Goes through the Gson context when one is supplied so any registered ChatItem
            // adapter applies; without a context, or when it returns null, a new
            // ChatItemDeserializer parses the element directly.
            json.isJsonArray -> json.asJsonArray.map { element ->
                context?.deserialize<ChatItem>(element, ChatItem::class.java)
                    ?: ChatItemDeserializer().deserialize(element, ChatItem::class.java, null)
            }
            json.isJsonObject -> {
                val wrappedItems = json.asJsonObject.get("items")
                if (wrappedItems?.isJsonArray == true) {
                    wrappedItems.asJsonArray.map { element ->
                        context?.deserialize<ChatItem>(element, ChatItem::class.java)
                            ?: ChatItemDeserializer().deserialize(element, ChatItem::class.java, null)
                    }
                } else {
                    emptyList()
                }
            }
            else -> throw JsonParseException("Unsupported chats payload")
        }

        return ChatListResponse(items = items)
    }
}
