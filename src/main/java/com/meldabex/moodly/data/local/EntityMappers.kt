/*
 * Converts chat and message models to and from their Room entity forms. Chat mapping copies each
 * field across in both directions. Message mapping folds the optional audio, transcript and
 * sticker fields into the extra map and stores that map as JSON through one shared Gson. The
 * reverse mapping parses that JSON and reads the same fields back, accepting several alternative
 * key names for each. Stored JSON that cannot be read yields an empty map instead of an exception.
 */
package com.meldabex.moodly.data.local

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.mediaUrlForDisplay
import java.lang.reflect.Type

private val messageExtraGson = Gson()
/**
 * The TypeToken keeps the generic Map<String, Any?> type so Gson builds a map. With Gson's default
 * map handling, JSON numbers come back as Double.
 */
private val messageExtraMapType: Type = object : TypeToken<Map<String, Any?>>() {}.type

fun ChatItem.toEntity(): ChatEntity = ChatEntity(
    chatId = id,
    characterUid = character_uid,
    characterName = character_name,
    characterAvatar = character_avatar,
    lastMessage = last_message,
    lastMessageTime = last_message_time,
    unreadCount = unread_count,
    isPinned = is_pinned,
    isOnline = is_online,
    availability = availability
)

fun ChatEntity.toModel(): ChatItem = ChatItem(
    id = chatId,
    character_uid = characterUid,
    character_name = characterName,
    character_avatar = characterAvatar,
    last_message = lastMessage,
    last_message_time = lastMessageTime,
    unread_count = unreadCount,
    is_pinned = isPinned,
    is_online = isOnline,
    availability = availability
)

/**
 * Typed fields are merged into a copy of extra with putIfAbsent, so a key already in extra wins.
 * For example, extra {"duration": 3} with audioDurationSeconds 5.0 keeps 3. Strings are trimmed
 * and dropped if blank. When the merged map is empty, extraJson is null rather than "{}".
 */
fun Message.toEntity(chatId: String): MessageEntity {
    val extraMap = extra.toMutableMap()
    asrText?.trim()?.takeIf { it.isNotBlank() }?.let { extraMap.putIfAbsent("asr_text", it) }
    audioDurationSeconds?.let { extraMap.putIfAbsent("duration", it) }
    audioMimeType?.trim()?.takeIf { it.isNotBlank() }?.let { extraMap.putIfAbsent("mime_type", it) }
    stickerEmotion?.trim()?.takeIf { it.isNotBlank() }?.let { extraMap.putIfAbsent("sticker_emotion", it) }
    return MessageEntity(
        messageId = id,
        chatId = chatId,
        senderType = sender_type,
        content = content,
        createdAt = created_at,
        contentType = content_type,
        mediaUrl = mediaUrlForDisplay(),
        interactionId = interaction_id,
        extraJson = extraMap.takeIf { it.isNotEmpty() }?.let { messageExtraGson.toJson(it) },
        isRead = is_read,
        isProactive = is_proactive
    )
}

/**
 * Null input, blank input, malformed JSON and a JSON null literal all give an empty map, because
 * runCatching swallows parse errors.
 */
private fun parseMessageExtraJson(value: String?): Map<String, Any?> {
    if (value.isNullOrBlank()) return emptyMap()
    return runCatching {
        messageExtraGson.fromJson<Map<String, Any?>>(value, messageExtraMapType) ?: emptyMap()
    }.getOrDefault(emptyMap())
}

/**
 * Returns the first listed key whose value is a non-blank string, trimmed. Non-strings and blank
 * strings fall through to the next key, so {"sticker_emotion": " ", "emotion": "happy"} gives
 * "happy".
 */
private fun Map<String, Any?>.stringValue(vararg keys: String): String? {
    for (key in keys) {
        val value = this[key] as? String ?: continue
        val trimmed = value.trim()
        if (trimmed.isNotBlank()) return trimmed
    }
    return null
}

/**
 * Accepts numbers or numeric strings. A value of "2.5" gives 2.5, while "abc" falls through to the
 * next key.
 */
private fun Map<String, Any?>.doubleValue(vararg keys: String): Double? {
    for (key in keys) {
        when (val value = this[key]) {
            is Number -> return value.toDouble()
            is String -> value.trim().toDoubleOrNull()?.let { return it }
            else -> Unit
        }
    }
    return null
}

/**
 * The typed fields stay inside extra as well, with nulls filtered out. A later toEntity call
 * therefore keeps them through putIfAbsent.
 */
fun MessageEntity.toModel(): Message {
    val extra = parseMessageExtraJson(extraJson)
    return Message(
        id = messageId,
        sender_type = senderType,
        content = content,
        created_at = createdAt,
        content_type = contentType,
        media_url = mediaUrl,
        stickerEmotion = extra.stringValue("sticker_emotion", "stickerEmotion", "emotion"),
        audioDurationSeconds = extra.doubleValue("duration", "audio_duration_seconds"),
        audioMimeType = extra.stringValue("mime_type", "audio_mime_type"),
        asrText = extra.stringValue("asr_text"),
        interaction_id = interactionId,
        extra = extra.filterValues { it != null } as Map<String, Any>,
        is_read = isRead,
        is_proactive = isProactive
    )
}
