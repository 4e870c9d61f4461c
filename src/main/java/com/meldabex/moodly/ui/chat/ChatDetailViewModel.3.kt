package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.isVoiceCallSummaryMessage
import com.meldabex.moodly.data.model.voiceCallSummaryKey
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlin.Pair

/**
 * Holds the message timeline of one open chat at a time; switching chats resets the per-chat
 * settings and local-only messages.
 */
@HiltViewModel
class ChatDetailViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val realtimeMessagePersistenceCoordinator: RealtimeMessagePersistenceCoordinator,
    private val activeChatSession: ActiveChatSession,
    private val chatSourceStore: ChatSourceStore
) : BaseViewModel() {
    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)
    val uiState: StateFlow<UiState<List<Message>>> = _uiState

    private var beforeMessageId: String? = null
    private var entryLoadJob: Job? = null
    private var durableMessagesJob: Job? = null
    private var markReadJob: Job? = null
    private var replyFallbackJob: Job? = null
    private var activeReplyGate: ReplyOutputGateContext? = null
    private var currentChatId: String? = null
    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore

    private val _crisisSupportAlert = MutableStateFlow<Pair<String, CrisisSupportAlertConfig>?>(null)
    private val _roleStickersAllowed = MutableStateFlow(true)
    private val _pokeReceiveSuffix = MutableStateFlow("")
    private val _pokeSendSuffix = MutableStateFlow("")
    private val _chatBackground = MutableStateFlow("#FFFFFF")
    private val _chatVoiceId = MutableStateFlow<String?>(null)
    private val _chatVoiceSettingsLoaded = MutableStateFlow(false)
    private val localVoiceCallSummaryMessages = mutableMapOf<String, Message>()
    private val localInputModerationMessages = mutableMapOf<String, Message>()
    private var locallyDeletedMessageIds: Set<String> = emptySet()

    private var currentCharacterUid: String? = null

    fun loadMessages(chatId: String) {
        val isSameChat = currentChatId == chatId
        val activeLoad = entryLoadJob
        // Re-entering the chat that is still loading keeps the running load instead of restarting
        // it.
        if (isSameChat && activeLoad != null && activeLoad.isActive) return
        activeLoad?.cancel()
        val previousChatId = currentChatId
        // Per-chat settings are reset only when moving from one chat to a different one, so a
        // previous chat's background, voice or alert never carries over.
        if (previousChatId != null && !isSameChat) {
            activeChatSession.leave(previousChatId)
            replyFallbackJob?.cancel()
            clearReplyGateState()
            _roleStickersAllowed.value = true
            _pokeReceiveSuffix.value = ""
            _pokeSendSuffix.value = ""
            _chatBackground.value = "#FFFFFF"
            _chatVoiceId.value = null
            _chatVoiceSettingsLoaded.value = false
            localVoiceCallSummaryMessages.clear()
            localInputModerationMessages.clear()
            _crisisSupportAlert.value = null
        }
        currentChatId = chatId
        // For the same chat, the durable-message collector is reused while it is still running and
        // relaunched only if it stopped.
        if (!isSameChat || durableMessagesJob?.isActive != true) {
            durableMessagesJob?.cancel()
            durableMessagesJob = viewModelScope.launch {
                messageRepository.observeDurableMessages(chatId)
                    // Stream errors are dropped; the timeline keeps its current state.
                    .catch { }
                    .collect { durableMessages ->
                    val optimisticMessages = currentOptimisticMessages()
                    RealtimeTrace.record(
                        "ChatViewModel",
                        "repo.messages_flow_collected",
                        "chat_id" to chatId,
                        "count" to durableMessages.size,
                        "display_ids" to durableMessages.messageIdsLogValue()
                    )
                    // Only overwrite the UI with database results while no optimistic messages are pending.
                    if (optimisticMessages.isEmpty()) {
                        // Only real database rows are compared, so local or optimistic entries in
                        // the timeline do not force a refresh.
                        val currentMessages = currentTimelineMessages()
                        val currentDurableMessages = currentMessages.filter { isRealDatabaseMessage(it) }
                        // Compare the id lists as well as the sizes, so a changed id with equal size still refreshes.
                        if (durableMessages.size != currentDurableMessages.size || 
                            durableMessages.map { it.id } != currentDurableMessages.map { it.id }) {
                            val confirmedMessages = sortedDistinctTimeline(durableMessages)
                            _uiState.value = UiState.Success(confirmedMessages)
                            RealtimeTrace.record(
                                "ChatViewModel",
                                "data_written",
                                "chat_id" to chatId,
                                "confirmed" to durableMessages.size,
                                "display_ids" to confirmedMessages.messageIdsLogValue()
                            )
                        } else {
                            RealtimeTrace.record(
                                "ChatViewModel",
                                "skip_ui_update_no_new_messages",
                                "chat_id" to chatId,
                                "count" to durableMessages.size
                            )
                        }
                    } else {
                        RealtimeTrace.record(
                            "ChatViewModel",
                            "skip_ui_update_with_optimistic_present",
                            "chat_id" to chatId,
                            "optimistic_count" to optimisticMessages.size
                        )
                    }
                }
            }
        }
        
        // Re-read on every load so that messages deleted on this device stay hidden.
        locallyDeletedMessageIds = messageRepository.locallyDeletedMessageIds(chatId)
        // A newly opened chat with no in-memory snapshot starts as an empty success state rather
        // than a loading spinner.
        if (!isSameChat && !applyFirstScreenMemorySnapshot(chatId)) {
            _hasMore.value = false
            beforeMessageId = null
            _uiState.value = UiState.Success(emptyList())
        }

        activeChatSession.enter(chatId)
        observeChatSummary(chatId)
        entryLoadJob = viewModelScope.launch {
            restoreCachedMessagesIfNeeded(chatId)

            // Cached data is restored only after pending realtime writes for this chat finish; if
            // the user has switched chats meanwhile, the load stops.
            realtimeMessagePersistenceCoordinator.awaitPendingWrites(chatId)
            if (currentChatId != chatId) return@launch

            val sessionRestored = restoreCachedSessionSnapshot(chatId)

            launch { loadPendingSyncState(chatId) }
            launch { loadSessionRestoreState(chatId, sessionRestored) }
            // Runs a second time because the session snapshot restored above may have changed what
            // is cached.
            restoreCachedMessagesIfNeeded(chatId)

            refreshMessages(chatId, showLoading = false, forceRemoteRefresh = true)
            // The remote refresh suspends, so the chat may have changed before this point.
            if (currentChatId != chatId) return@launch
            // 进入会话时如果最后一条是用户消息，本地可能还没有角色 payload，
            // 代表对方可能仍在回复；显示正在输入直到出现角色消息或超时。
            if (activeReplyGate == null && currentTimelineMessages().lastOrNull()?.sender_type.equals("user", true)) {
                // Passes the id of the latest character message, or null when there is none.
                startReplyFallback(chatId, currentTimelineMessages().lastOrNull { it.isCharacterMessage() }?.id)
            }
        }
    }

    fun leaveChatIfCurrent(chatId: String) {
        // A leave request for a chat that is no longer current is ignored, so it cannot close the
        // newly opened chat.
        if (currentChatId != chatId) return
        markReadJob?.cancel()
        markReadJob = null
        activeChatSession.leave(chatId)
        currentChatId = null
        durableMessagesJob?.cancel()
        currentCharacterUid = null
        _crisisSupportAlert.value = null
    }

    fun appendVoiceCallEndedSummary(
        eventId: String,
        durationSeconds: Int,
        chargedSeconds: Int,
        balanceSeconds: Int,
        candyCharged: Int,
        paymentSource: String
    ) {
        val normalizedEventId = eventId.trim()
        if (normalizedEventId.isBlank()) return
        // The suffix is stripped so the key matches the one carried by the server's summary
        // message.
        val serverLikeEventId = normalizedEventId.replace(VOICE_CALL_SUMMARY_EVENT_SUFFIX_REGEX, "")
        val localMessageId = "local_voice_call_summary_$serverLikeEventId"
        // A summary the user already deleted on this device is not added again.
        if (isLocallyDeletedMessage(localMessageId)) return

        // Nothing is added if the server summary or a local one for the same key already exists,
        // so one call yields one summary.
        val hasServerSummary = currentTimelineMessages().any { message ->
            isVoiceCallSummaryMessage(message) && voiceCallSummaryKey(message) == serverLikeEventId
        }
        if (hasServerSummary) return
        if (localVoiceCallSummaryMessages.containsKey(localMessageId)) return

        // Negative inputs are clamped, so -5 seconds is stored and shown as 0.
        val safeDurationSeconds = durationSeconds.coerceAtLeast(0)
        val safeChargedSeconds = chargedSeconds.coerceAtLeast(0)
        val displayContent = "通话结束 · ${formatVoiceCallSummaryDuration(safeDurationSeconds)}"
        val message = Message(
            id = localMessageId,
            sender_type = "system",
            sender_name = "通话结束",
            created_at = currentTimestamp(),
            message_type = "text",
            extra_data = mapOf(
                "voice_call_summary" to true,
                "voice_call_summary_event_id" to serverLikeEventId,
                "voice_call_summary_session_id" to serverLikeEventId,
                "voice_call_summary_local_event_id" to normalizedEventId,
                "display_content" to displayContent,
                "duration_seconds" to safeDurationSeconds,
                "charged_seconds" to safeChargedSeconds,
                "balance_seconds" to balanceSeconds.coerceAtLeast(0),
                "candy_charged" to candyCharged.coerceAtLeast(0),
                "payment_source" to paymentSource.trim()
            ),
            is_optimistic = true
        )
        // The message is stored even when the timeline is not yet in a success state.
        localVoiceCallSummaryMessages[localMessageId] = message

        // The visible list is patched only when it is already showing messages.
        if (_uiState.value is UiState.Success) {
            // Any older summary with the same key is dropped before the new one is appended, then
            // the list is sorted and deduplicated.
            val nextMessages = (currentTimelineMessages()
                .filterNot { it.id == localMessageId || (isVoiceCallSummaryMessage(it) && voiceCallSummaryKey(it) == serverLikeEventId) } + message)
                .let(::sortedDistinctTimeline)
            _uiState.value = UiState.Success(nextMessages)
        }
        // With no current chat, the summary is neither persisted nor shown in the chat list
        // preview.
        currentChatId?.let { chatId ->
            viewModelScope.launch {
                messageRepository.persistLocalMessage(chatId, message)
            }
            chatSourceStore.updateChat(chatId) { item ->
                item.copy(
                    lastMessage = displayContent,
                    lastTime = message.created_at
                )
            }
        }
    }

}
