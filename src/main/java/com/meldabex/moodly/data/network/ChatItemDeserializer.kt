/*
 * Turns one chat-list entry into a ChatItem by reading each field with the lenient helpers from
 * ChatJsonAdapters, so absent or JSON-null fields become empty strings, zero or false rather than
 * failing the parse.
 */
package com.meldabex.moodly.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.meldabex.moodly.data.model.ChatItem
import java.lang.reflect.Type

class ChatItemDeserializer : JsonDeserializer<ChatItem> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ChatItem {
        // A null element becomes an empty object, yielding a ChatItem with every field defaulted.
        val objectValue = json?.asJsonObject ?: JsonObject()

        // The first key holding a primitive wins, so "chat_id" is preferred and "id" is only read
        // when it is missing or not a primitive.
        val chatId = objectValue.string("chat_id", "id")
        val characterUid = objectValue.string("character_uid")
        val characterName = objectValue.string("character_name")
        val characterAvatar = objectValue.string("character_avatar")
        val lastMessage = objectValue.lastMessagePreview()
        val lastMessageTime = objectValue.lastMessageTimestamp()
        val unreadCount = objectValue.int("unread_count")
        val isPinned = objectValue.boolean("is_pinned")
        val isOnline = objectValue.boolean("is_online")
        // Unlike the other fields, availability stays null when the key is missing or JSON null.
        val availability = objectValue.nullableString("availability")
        val createdAt = objectValue.string("created_at", "createdAt")

        return ChatItem(
            id = chatId,
            character_uid = characterUid,
            character_name = characterName,
            character_avatar = characterAvatar,
            last_message = lastMessage,
            last_message_time = lastMessageTime,
            unread_count = unreadCount,
            is_pinned = isPinned,
            is_blocked = objectValue.boolean("is_blocked"),
            is_online = isOnline,
            availability = availability,
            created_at = createdAt
        )
    }
}
