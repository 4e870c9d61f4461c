/*
 * Holds one chat message decoded from JSON by Gson. It carries text plus optional media URLs, a
 * sticker emotion, audio duration and MIME type, recognised speech text, and inner-monologue flags
 * and cost. Fields without @SerializedName are matched by their exact property names, such as
 * sender_type.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName(value = "message_id", alternate = ["id"])
    val id: String,
    val sender_type: String,
    val content: String,
    val created_at: String,
    val content_type: String = "text",
    @SerializedName(value = "media_url", alternate = ["mediaUrl", "image_url", "imageUrl"])
    val media_url: String? = null,
    val media_ids: List<String>? = null,
    @SerializedName(value = "image_urls", alternate = ["imageUrls"])
    val image_urls: List<String> = emptyList(),
    @SerializedName(value = "emotion", alternate = ["sticker_emotion", "stickerEmotion"])
    val stickerEmotion: String? = null,
    @SerializedName(value = "duration", alternate = ["audio_duration_seconds"])
    val audioDurationSeconds: Double? = null,
    @SerializedName(value = "mime_type", alternate = ["audio_mime_type"])
    val audioMimeType: String? = null,
    @SerializedName("asr_text")
    val asrText: String? = null,
    @SerializedName("interaction_id")
    val interaction_id: String? = null,
    val extra: Map<String, Any> = emptyMap(),
    @SerializedName(value = "inner_monologue", alternate = ["inner_os", "os"])
    val innerMonologue: String? = null,
    @SerializedName(value = "inner_monologue_available", alternate = ["inner_os_available", "os_available"])
    val innerMonologueAvailable: Boolean = false,
    @SerializedName(value = "inner_monologue_unlocked", alternate = ["inner_os_unlocked", "os_unlocked", "is_inner_monologue_unlocked"])
    val innerMonologueUnlocked: Boolean = false,
    @SerializedName(value = "inner_monologue_cost", alternate = ["inner_os_cost", "os_cost"])
    val innerMonologueCost: Int = 0,
    val is_read: Boolean = false,
    val is_proactive: Boolean = false
)
