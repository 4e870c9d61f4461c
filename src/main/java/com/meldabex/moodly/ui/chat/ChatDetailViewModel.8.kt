package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.UploadChatPhotoResponse
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class ChatDetailViewModel : BaseViewModel() {

    private val messageRepository = MessageRepository()
    private val userRepository = UserRepository()

    private val _chatSummary = MutableStateFlow<ChatItem?>(null)

    fun sendPoke(chatId: String, suffix: String) {
        val normalizedSuffix = normalizePokeSuffix(suffix)
        // Falls back to "TA" when no summary is loaded yet or the character name is blank, so the
        // display text always names someone.
        val characterName = _chatSummary.value?.character_name?.trim()?.takeIf { it.isNotBlank() } ?: "TA"
        // The request text is worded from the character's side, while the display text is worded
        // from the user's; a blank suffix drops the trailing space in both.
        val requestContent = if (normalizedSuffix.isBlank()) {
            "对方拍了拍你"
        } else {
            "对方拍了拍你 $normalizedSuffix"
        }
        val displayContent = if (normalizedSuffix.isBlank()) {
            "我 拍了拍 $characterName"
        } else {
            "我 拍了拍 $characterName $normalizedSuffix"
        }
        // Marks the message as a nudge and keeps it out of automatic voice replies.
        val extra = mutableMapOf<String, Any>(
            "dynamic_action_type" to "nudge",
            "poke_direction" to "user_to_character",
            "nudge_direction" to "user_to_character",
            "display_content" to displayContent,
            "request_content" to requestContent,
            "reply_voice_exempt" to true,
            "assistant_voice_reply_exempt" to true,
            "voice_auto_reply_exempt" to true,
            "voice_tts_skip_reason" to "nudge_interaction"
        )
        // Suffix keys are added only when a suffix remains after normalizing, so an empty suffix
        // never reaches the extra map.
        if (normalizedSuffix.isNotBlank()) {
            extra["poke_suffix"] = normalizedSuffix
            extra["nudge_suffix"] = normalizedSuffix
        }

        sendMessage(
            chatId = chatId,
            requestContent = requestContent,
            displayContent = displayContent,
            silent = false,
            extra = extra
        )
    }

    /**
     * Goes through the user repository and yields a plain string, unlike the photo upload below.
     */
    suspend fun uploadChatImage(fileName: String, bytes: ByteArray, mimeType: String): Resource<String> {
        return userRepository.uploadImage(fileName, bytes, mimeType)
    }

    suspend fun uploadChatPhoto(fileName: String, bytes: ByteArray, mimeType: String): Resource<UploadChatPhotoResponse> {
        return messageRepository.uploadChatPhoto(fileName, bytes, mimeType)
    }

}
