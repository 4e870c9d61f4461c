package com.meldabex.moodly.ui.chat

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.TimelineSortUtils
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    internal val appContext: Context,
    private val chatRepository: ChatRepository,
    internal val chatSourceStore: ChatSourceStore,
) : BaseViewModel() {

    internal val _uiState: MutableStateFlow<UiState<List<Message>>> = MutableStateFlow(UiState.Loading)
    private lateinit var _roleStickersAllowed: MutableStateFlow<Boolean>
    private lateinit var _pokeReceiveSuffix: MutableStateFlow<String>
    private lateinit var _pokeSendSuffix: MutableStateFlow<String>
    private lateinit var _chatBackground: MutableStateFlow<String>
    private lateinit var _chatVoiceId: MutableStateFlow<String?>
    private lateinit var _chatVoiceSettingsLoaded: MutableStateFlow<Boolean>
    internal var currentChatId: String? = null
    private var chatSourceJob: Job? = null

    suspend fun ensureChatVoiceConfig(chatId: String): ChatVoiceConfigResult {
        normalizeVoiceId(_chatVoiceId.value)?.let { voiceId ->
            return ChatVoiceConfigResult.Loaded(voiceId)
        }
        // Settings were fetched and had no voice, so it returns no voice without another request.
        if (_chatVoiceSettingsLoaded.value) {
            return ChatVoiceConfigResult.Loaded(null)
        }
        // On failure the loaded flag stays false, so the next call fetches again.
        val settings = fetchAndApplyChatSettings(chatId) ?: return ChatVoiceConfigResult.Failed
        return ChatVoiceConfigResult.Loaded(normalizeVoiceId(settings.voiceId))
    }

    internal suspend fun refreshChatSettingsForVoiceSend(chatId: String) {
        fetchAndApplyChatSettings(chatId)
    }

    private suspend fun fetchAndApplyChatSettings(chatId: String): ChatSettingsResponse? {
        return when (val result = chatRepository.fetchSettings(chatId)) {
            is Resource.Success -> {
                // Settings for a chat that is no longer open are not applied, but the data is
                // still returned to the caller.
                if (currentChatId == chatId) {
                    applyChatSettings(result.data)
                    _chatVoiceSettingsLoaded.value = true
                }
                result.data
            }

            is Resource.Error,
            is Resource.Loading -> null
        }
    }

    private fun applyChatSettings(settings: ChatSettingsResponse) {
        _roleStickersAllowed.value = roleStickerFrequencyAllowsRoleStickers(settings.stickerFrequency)
        _pokeReceiveSuffix.value = normalizePokeSuffix(settings.pokeReceiveSuffix)
        _pokeSendSuffix.value = normalizePokeSuffix(settings.pokeSendSuffix)
        _chatBackground.value = normalizeChatBackground(settings.chatBackground)
        _chatVoiceId.value = normalizeVoiceId(settings.voiceId)
    }

    private fun roleStickerFrequencyAllowsRoleStickers(value: String?): Boolean {
        // Null, blank or any value other than "none" allows role stickers.
        return value?.trim()?.equals("none", ignoreCase = true) != true
    }

    private fun normalizePokeSuffix(value: String?): String {
        // Null becomes empty, and the trimmed text is capped at 60 characters.
        return value?.trim()?.take(60).orEmpty()
    }

    private fun normalizeChatBackground(value: String?): String {
        // A missing or blank background falls back to white.
        return value?.trim()?.takeIf(String::isNotBlank) ?: "#FFFFFF"
    }

    private fun normalizeVoiceId(value: String?): String? {
        return value?.trim()?.takeIf(String::isNotBlank)
    }

    private fun observeChatSummary(chatId: String) {
        // Cancels the previous collector so only the current chat's summary is observed.
        chatSourceJob?.cancel()
        chatSourceJob = viewModelScope.launch {
            chatSourceStore.observe(chatId).collect { summary ->
                val selectedSummary = chatSourceStore.resolveSelectedChatSummary(summary)
                if (selectedSummary.isCurrentRoleBlocked()) {
                    _uiState.value = UiState.Error(CHAT_ROLE_BLOCKED_YOU_MESSAGE)
                    clearTypingIndicator()
                }
            }
        }
    }

    private fun replaceMessage(localId: String, remoteMessage: Message) {
        val chatId = currentChatId
        if (chatId != null && (isLocallyDeletedMessage(localId) || isLocallyDeletedMessage(remoteMessage.id))) {
            markMessagesLocallyDeleted(chatId, setOf(localId, remoteMessage.id))
            removeMessagesFromTimeline(setOf(localId, remoteMessage.id))
            syncChatListPreviewAfterLocalDelete()
            return
        }
        val currentMessages = currentTimelineMessages()
        val localMessage = currentMessages.firstOrNull { it.id == localId }
        val normalizedMessage = remoteMessage
            .normalizedForChatUi()
            .let { normalized ->
                SensitiveContentFilter.filteredOutputMessage(appContext, normalized)
            }
            .withPreservedUserVoiceMedia(localMessage)
        // Checked again with the id after normalizing and filtering, since the server row may be
        // marked deleted under that id.
        if (isLocallyDeletedMessage(normalizedMessage.id)) {
            markMessagesLocallyDeleted(chatId.orEmpty(), setOf(localId, normalizedMessage.id))
            removeMessagesFromTimeline(setOf(localId, normalizedMessage.id))
            syncChatListPreviewAfterLocalDelete()
            return
        }
        // A message that should not render removes its local row.
        if (!shouldRender(normalizedMessage)) {
            removeMessage(localId)
            return
        }
        preserveOptimisticUserAck(localId, normalizedMessage)
        val updated = currentMessages
            .filterNot { it.id == normalizedMessage.id && it.id != localId }
            .let { list ->
            val index = list.indexOfFirst { it.id == localId }
            if (index >= 0) {
                list.toMutableList().also { mutable -> mutable[index] = normalizedMessage }
            } else {
                // With no local row to replace, the message is appended and the list re-sorted so
                // it lands in time order.
                TimelineSortUtils.sortMessagesChronologically(list + normalizedMessage)
            }
        }
        _uiState.update { UiState.Success(updated) }
        maybeAutoAccessImage(normalizedMessage)
        maybeScheduleVoicePlaybackMediaRefresh(normalizedMessage)
    }

    private fun updateLocalMessage(messageId: String, transform: (Message) -> Message) {
        // Does nothing unless the timeline is in the Success state and holds the message.
        val currentMessages = (_uiState.value as? UiState.Success)?.data ?: return
        val current = currentMessages.firstOrNull { it.id == messageId } ?: return
        val updatedMessage = SensitiveContentFilter.filteredOutputMessage(
            appContext,
            transform(current).normalizedForChatUi(),
        )
        if (isLocallyDeletedMessage(updatedMessage.id)) {
            removeMessage(messageId)
            return
        }
        if (!shouldRender(updatedMessage)) {
            removeMessage(messageId)
            return
        }
        val updated = currentMessages.toMutableList()
        val index = updated.indexOfFirst { it.id == messageId }
        if (index >= 0) {
            // If the transform changed the id to one already in the list, the edited row is
            // dropped and the existing row with that id takes the new content, so the id appears
            // only once.
            val existingUpdatedIndex = updated.indexOfFirst { it.id == updatedMessage.id && it.id != messageId }
            if (existingUpdatedIndex >= 0) {
                updated.removeAt(index)
                // removeAt shifts every later element down by one, so a duplicate after the edited
                // row moves up one slot. For example, index 2 and duplicate at 5 means the
                // replacement lands at 4.
                val targetIndex = if (existingUpdatedIndex > index) existingUpdatedIndex - 1 else existingUpdatedIndex
                updated[targetIndex] = updatedMessage
            } else {
                updated[index] = updatedMessage
            }
        }
        _uiState.update { UiState.Success(updated) }
        recordLocalInputModerationMessage(updatedMessage)
        maybeAutoAccessImage(updatedMessage)
        maybeScheduleVoicePlaybackMediaRefresh(updatedMessage)
    }

    // Keeps the local voice file and its audio metadata when the server copy of a
    // user's voice message has no usable media URL yet.
    private fun Message.withPreservedUserVoiceMedia(localMessage: Message?): Message {
        if (!sender_type.equals("user", ignoreCase = true)) return this
        if (!content_type.equals("voice", ignoreCase = true)) return this
        val serverMediaUrl = media_url?.trim().orEmpty()
        // A non-blank server URL is kept unless it points to a local file that no longer exists.
        if (serverMediaUrl.isNotBlank() && !serverMediaUrl.isMissingLocalFileUri()) return this
        if (localMessage == null) return this

        val localMediaUrl = localMessage.media_url?.trim()
            ?.takeIf { it.isNotBlank() && !it.isMissingLocalFileUri() }
            ?: return this
        return copy(
            media_url = localMediaUrl,
            audioMimeType = audioMimeType ?: localMessage.audioMimeType,
            audioDurationSeconds = audioDurationSeconds ?: localMessage.audioDurationSeconds,
            extra = extra + localMessage.extra.filterKeys {
                it == "mime_type" ||
                    it == "audio_mime_type" ||
                    it == "duration" ||
                    it == "audio_duration_seconds" ||
                    it == "media_upload_status"
            },
        )
    }

}
