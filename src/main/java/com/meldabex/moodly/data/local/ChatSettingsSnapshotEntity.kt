/*
 * Stores a chat's settings as a snapshot row and converts between that row and
 * ChatSettingsResponse. toSnapshotEntity adds the chat id and a timestamp, and toModel drops both,
 * so a round trip keeps every settings field unchanged.
 */
package com.meldabex.moodly.data.local

import com.meldabex.moodly.data.model.ChatSettingsResponse

/**
 * Mirrors the eight ChatSettingsResponse fields plus chatId to identify the chat and
 * updatedAtMillis as the save time; only voiceId may be null.
 */
data class ChatSettingsSnapshotEntity(
    val chatId: String,
    val voiceId: String?,
    val voiceFrequency: String,
    val imageViewMode: String,
    val replyMode: String,
    val stickerFrequency: String,
    val pokeReceiveSuffix: String,
    val pokeSendSuffix: String,
    val chatBackground: String,
    val updatedAtMillis: Long,
)

/**
 * Drops chatId and updatedAtMillis, so the caller must track which chat the result belongs to.
 */
fun ChatSettingsSnapshotEntity.toModel(): ChatSettingsResponse = ChatSettingsResponse(
    voiceId = voiceId,
    voiceFrequency = voiceFrequency,
    imageViewMode = imageViewMode,
    replyMode = replyMode,
    stickerFrequency = stickerFrequency,
    pokeReceiveSuffix = pokeReceiveSuffix,
    pokeSendSuffix = pokeSendSuffix,
    chatBackground = chatBackground,
)

/**
 * The default timestamp is the wall-clock time at the call, so pass updatedAtMillis explicitly to
 * keep an older save time.
 */
fun ChatSettingsResponse.toSnapshotEntity(
    chatId: String,
    updatedAtMillis: Long = System.currentTimeMillis(),
): ChatSettingsSnapshotEntity = ChatSettingsSnapshotEntity(
    chatId = chatId,
    voiceId = voiceId,
    voiceFrequency = voiceFrequency,
    imageViewMode = imageViewMode,
    replyMode = replyMode,
    stickerFrequency = stickerFrequency,
    pokeReceiveSuffix = pokeReceiveSuffix,
    pokeSendSuffix = pokeSendSuffix,
    chatBackground = chatBackground,
    updatedAtMillis = updatedAtMillis,
)
