package com.meldabex.moodly.ui.chat

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.ChatLatencyTrace
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.TimelineSortUtils
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.LinkedList
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatDetailViewModel @Inject constructor(
  @ApplicationContext private val appContext: Context,
  private val chatRepository: ChatRepository,
  private val currentUserProvider: CurrentUserProvider,
  private val authTokenStore: AuthTokenStore,
  private val childModeStore: com.meldabex.moodly.data.ChildModeStore,
  private val childModeRepository: ChildModeRepository,
  private val userRepository: com.meldabex.moodly.data.repository.UserRepository,
  private val webSocketManager: GlobalWebSocketManager,
  private val activeChatSession: ActiveChatSession,
  private val crisisSupportPreferences: com.meldabex.moodly.data.local.CrisisSupportPreferences,
  private val retrievePostMoodlyMemory: RetrievePostMoodlyMemoryUseCase,
  private val getFeatureAvailability: com.meldabex.moodly.core.GetFeatureAvailabilityUseCase,
  private val rateLimiter: com.meldabex.moodly.core.RateLimiter,
) : BaseViewModel() {

  private var wsJob: Job? = null
  private var chatSourceJob: Job? = null
  private var replyFallbackJob: Job? = null
  private var queueJob: Job? = null
  private var markReadJob: Job? = null
  private var deferredRemoteTypingStop = false
  private var lastIncomingCueAt: Long = 0L

  private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Idle)
  private val _crisisSupportAlert = MutableStateFlow<Pair<String, CrisisSupportAlertConfig>?>(null)
  /**
   * Up to four events are buffered beyond any slow collector before emit suspends.
   */
  private val _events = MutableSharedFlow<ChatDetailEvent>(extraBufferCapacity = 4)
  val events: SharedFlow<ChatDetailEvent> = _events.asSharedFlow()

  /** 对端是否正在输入。 */
  private val _remoteTyping = MutableStateFlow(false)
  /** 出队展示期间的打字气泡状态。 */
  private val _queueTyping = MutableStateFlow(false)

  val remoteTyping: StateFlow<Boolean> = _remoteTyping.asStateFlow()
  val queueTyping: StateFlow<Boolean> = _queueTyping.asStateFlow()

  private val _userAvatarUrl = MutableStateFlow<String?>(null)
  val userAvatarUrl: StateFlow<String?> = _userAvatarUrl.asStateFlow()

  val chatState: StateFlow<UiState<List<Message>>> = _uiState.asStateFlow()

  private val messageQueue = LinkedList<Message>()

  private val connectivityManager: ConnectivityManager =
      appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private val stickerNetworkCallback = object : ConnectivityManager.NetworkCallback() {}
  private var isStickerNetworkCallbackRegistered = false

  private var currentChatId: String? = null
  var currentComposerText: String? = null
    private set

  fun updateComposerText(text: String) {
    currentComposerText = text
  }

  fun onInputActivity(text: String? = null) {
    if (text != null) {
      currentComposerText = text
    }
    markReplyGateInputActivity()
    // Composer text and reply-gate activity are still recorded before a chat is open; only the
    // typing signal needs a chat id.
    val chatId = currentChatId ?: return
    webSocketManager.sendTyping(chatId)
  }

  private fun appendMessage(message: Message, markRead: Boolean = true) {
    if (isLocallyDeletedMessage(message.id)) return
    if (shouldDeferPresentation(message)) return
    val normalized = SensitiveContentFilter.filteredOutputMessage(
        appContext,
        normalizedForChatUi(message),
    )
    // Checked again on the normalized message, because timeline matching and replacement use the
    // normalized id.
    if (isLocallyDeletedMessage(normalized.id)) return
    if (!normalized.shouldRender()) return

    // 列表已含同 ID 消息时原地替换，否则追加。
    val base = currentTimelineMessages()
    val existingIndex = base.indexOfFirst { it.id == normalized.id }
    val nextMessages = if (existingIndex >= 0) {
      base.toMutableList().apply { this[existingIndex] = normalized }
    } else {
      base + normalized
    }
    _uiState.update { UiState.Success(sortedDistinctTimeline(nextMessages)) }
    recordLocalInputModerationMessage(normalized)
    // 收消息 cue：仅在新增角色消息时触发，替换不触发。
    if (existingIndex < 0 && normalized.isCharacterMessage) {
      maybeEmitIncomingCue()
    }
    if (normalized.isCharacterMessage &&
        normalized.content_type.equals("voice", ignoreCase = true)
    ) {
      val voiceTtsStatus = normalized.extra.stringValue("voice_tts_status")
      val logId = normalized.id.voiceChainLogId()
      logVoiceSendChain(
        "render voice message=$logId hasMedia=${!normalized.media_url.isNullOrBlank()} status=$voiceTtsStatus",
      )
    }
    if (markRead) {
      debouncedMarkRead(currentChatId.orEmpty())
    }
    maybeAutoAccessImage(normalized)
    maybeScheduleVoicePlaybackMediaRefresh(normalized)
  }

  /** 4 秒内最多触发一次收消息 cue。 */
  private fun maybeEmitIncomingCue() {
    val now = System.currentTimeMillis()
    // Throttle example: a cue at 10_000 ms suppresses one at 13_500 ms, and the next allowed is at
    // 14_000 ms or later. The initial 0 lets the first cue fire.
    if (now - lastIncomingCueAt < 4_000L) return
    lastIncomingCueAt = now
    viewModelScope.launch {
      _events.emit(ChatDetailEvent.PerformIncomingMessageCue)
    }
  }

  private fun fetchUserAvatarIfNeeded() {
    // A failed fetch leaves the URL null, so the next call tries again.
    if (!_userAvatarUrl.value.isNullOrBlank()) return
    viewModelScope.launch {
      val result = userRepository.fetchProfile()
      if (result is Resource.Success) {
        currentUserProvider.update(result.data)
        _userAvatarUrl.value = result.data.avatarUrl
      }
    }
  }

  override fun onCleared() {
    super.onCleared()
    // Unregisters only after a successful register; runCatching keeps an unregister failure from
    // interrupting the rest of cleanup.
    if (isStickerNetworkCallbackRegistered) {
      runCatching { connectivityManager.unregisterNetworkCallback(stickerNetworkCallback) }
    }
    wsJob?.cancel()
    chatSourceJob?.cancel()
    replyFallbackJob?.cancel()
    queueJob?.cancel()
    markReadJob?.cancel()
    clearReplyGateState()
    activeChatSession.leave(currentChatId)
  }

  private fun stickerCacheUserId(): String {
    // Falls back to the cached auth user's uid, and yields blank when neither is known.
    return currentUserProvider.currentUser.value?.uid?.trim().orEmpty()
      .ifBlank { authTokenStore.getCurrentCachedUser()?.uid?.trim().orEmpty() }
  }

  private fun observeRealtimeEvents() {
    // Cancels any earlier collector so each realtime event is handled once.
    wsJob?.cancel()
    wsJob = viewModelScope.launch {
      webSocketManager.events.collect(RealtimeEventCollector(this@ChatDetailViewModel))
    }
  }

  fun consumeCrisisSupportAlert(triggerId: String) {
    // Clears only when the ids match, so consuming an older alert cannot dismiss a newer one.
    if (_crisisSupportAlert.value?.first == triggerId) {
      _crisisSupportAlert.value = null
    }
  }

  private fun handleRemoteTyping(isTyping: Boolean) {
    if (isTyping) {
      // 对端正在输入：点亮并取消延后的停止
      _remoteTyping.value = true
      deferredRemoteTypingStop = false
    } else {
      // 出队任务仍在运行时延后清除，等队列空时再清
      if (queueJob?.isActive == true) {
        deferredRemoteTypingStop = true
      } else {
        _remoteTyping.value = false
      }
    }
  }

  private fun enqueueCharacterMessage(message: Message) {
    enqueueCharacterMessages(listOf(message))
  }

  private fun enqueueCharacterMessages(messages: List<Message>) {
    // Locked because the dequeue coroutine polls this same list. Every mutation and the re-sort
    // must be atomic against poll().
    synchronized(messageQueue) {
      messages.forEach { message ->
        val normalized = normalizedForChatUi(message)
        if (isLocallyDeletedMessage(normalized.id)) return@forEach
        if (!normalized.shouldRender()) return@forEach
        if (shouldDeferPresentation(normalized)) return@forEach
        // A message already on the timeline is updated in place at once rather than queued again
        // behind newer ones.
        if (currentTimelineMessages().any { it.id == normalized.id }) {
          appendMessage(normalized)
          return@forEach
        }
        // A duplicate id already waiting in the queue is replaced, so each id is queued at most
        // once.
        val existingIndex = messageQueue.indexOfFirst { it.id == normalized.id }
        if (existingIndex >= 0) {
          messageQueue[existingIndex] = normalized
        } else {
          messageQueue.add(normalized)
        }
      }
      // The queue is re-sorted chronologically after each batch, so out-of-order arrivals still
      // dequeue oldest first.
      val sorted = TimelineSortUtils.sortMessagesChronologically(messageQueue.toList())
      messageQueue.clear()
      messageQueue.addAll(sorted)
    }
    // Only one dequeue job runs at a time. An active job picks up newly queued messages on its
    // next poll.
    if (queueJob?.isActive != true && messageQueue.isNotEmpty()) {
      startDequeue()
    }
  }

  private fun startDequeue() {
    queueJob = viewModelScope.launch {
      // 逐条出队：poll → appendMessage → 置 queueTyping(true) → 延迟 1 秒，直到队列为空
      _queueTyping.value = false
      while (true) {
        val msg = synchronized(messageQueue) {
          // The empty check, clearing queueTyping and the postponed typing stop all happen under
          // the queue lock. That way no enqueue can land between seeing the queue empty and ending
          // the job.
          if (messageQueue.isEmpty()) {
            _queueTyping.value = false
            // 队列已空，执行延后的远端键入取消
            if (deferredRemoteTypingStop) {
              deferredRemoteTypingStop = false
              _remoteTyping.value = false
            }
            return@launch
          }
          messageQueue.poll()
        }
        if (msg == null) {
          _queueTyping.value = false
          return@launch
        }
        _queueTyping.value = false
        ChatLatencyTrace.mark(msg.id, "queue_display")
        appendMessage(msg)
        val hasMore = synchronized(messageQueue) { !messageQueue.isEmpty() }
        _queueTyping.value = hasMore
        _queueTyping.value = true
        // Paces display at one message per second. With three queued messages they appear at 0 s,
        // 1 s and 2 s, and the job exits about 1 s later on finding the queue empty.
        delay(1_000)
      }
    }
  }

  companion object

}
