/*
 * Null-tolerant Gson field readers for chat payloads, including the logic that turns a
 * last-message field into preview text and picks its timestamp.
 */
package com.meldabex.moodly.data.network

import com.google.gson.JsonObject

/**
 * Keys are tried in order; the first primitive value wins, else an empty string.
 */
internal fun JsonObject.string(vararg keys: String): String =
    keys.asSequence().mapNotNull { key ->
        get(key)?.takeUnless { it.isJsonNull }?.takeIf { it.isJsonPrimitive }?.asString
    }.firstOrNull().orEmpty()

internal fun JsonObject.lastMessagePreview(): String {
    val lastMessage = get("last_message")?.takeUnless { it.isJsonNull } ?: return ""

    if (lastMessage.isJsonPrimitive) {
        return lastMessage.asString
    }

    if (!lastMessage.isJsonObject) {
        return ""
    }

    val lastMessageObject = lastMessage.asJsonObject
    val content = lastMessageObject.string("content")
    val contentType = lastMessageObject.nullableString("content_type") ?: "text"

    // Missing content_type counts as text; image, photo_share and transfer fall back to their
    // label only when trimmed content is empty, while voice and sticker always show theirs, so
    // voice with content "hi" still gives "[语音]".
    return when (contentType) {
        "image", "photo_share" -> content.trim().ifEmpty { "[图片]" }
        "voice" -> "[语音]"
        "sticker" -> "[贴纸]"
        "transfer" -> content.trim().ifEmpty { "[转账]" }
        else -> content.trim()
    }
}

internal fun JsonObject.lastMessageTimestamp(): String {
    // Top-level keys win when non-blank; otherwise the nested last_message.created_at is used,
    // else an empty string.
    listOf("last_message_time", "last_message_at").forEach { key ->
        val value = get(key)?.takeUnless { it.isJsonNull }
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            .orEmpty()
        if (value.isNotBlank()) {
            return value
        }
    }

    val lastMessage = get("last_message")?.takeIf { it.isJsonObject }?.asJsonObject
    return lastMessage?.string("created_at").orEmpty()
}

internal fun JsonObject.nullableString(key: String): String? {
    val value = get(key) ?: return null
    return if (value.isJsonNull) null else value.asString
}

internal fun JsonObject.int(key: String): Int {
    val value = get(key) ?: return 0
    if (value.isJsonNull) return 0
    return runCatching { value.asInt }.getOrDefault(0)
}

internal fun JsonObject.boolean(key: String): Boolean {
    val value = get(key) ?: return false
    if (value.isJsonNull) return false
    // Strings convert by Boolean.parseBoolean, so "TRUE" is true but the number 1 is false.
    return runCatching { value.asBoolean }.getOrDefault(false)
}
