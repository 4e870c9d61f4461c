/*
 * Holds, as one read-only value, everything a chat settings screen shows: the character, voice,
 * image, reply, sticker, poke and background choices, plus progress flags and messages for saving
 * the wallpaper, clearing the chat and recovering history.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.VoiceOption

/**
 * Every field has a default, so an instance built with no arguments is valid before a chat loads;
 * null chatId and null messages mark absent values.
 */
data class ChatSettingsUiState(
    val chatId: String? = null,
    val characterUid: String = "",
    val characterName: String = "聊天对象",
    val characterAvatar: String = "",
    val isPinned: Boolean = false,
    val canShareRole: Boolean = false,
    val voiceId: String? = null,
    val voiceFrequency: String = "sometimes",
    val voiceOptions: List<VoiceOption> = emptyList(),
    val isVoiceOptionsLoading: Boolean = false,
    val imageViewMode: String = "ask_first_time",
    val replyMode: String = "action",
    val stickerFrequency: String = "moderate",
    val pokeReceiveSuffix: String = "",
    val pokeSendSuffix: String = "",
    val chatBackground: String = "#FFFFFF",
    val isSavingWallpaper: Boolean = false,
    val wallpaperSaveSucceeded: Boolean = false,
    val isClearing: Boolean = false,
    val clearSucceeded: Boolean = false,
    val isRecoveringHistory: Boolean = false,
    val historyRecoverySuccessMessage: String? = null,
    val voiceSettingsSuccessMessage: String? = null,
    val errorMessage: String? = null
)
