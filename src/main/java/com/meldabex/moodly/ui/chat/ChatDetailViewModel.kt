/*
 * Drives one chat conversation screen. It keeps the visible message timeline in a StateFlow of
 * UiState and fills it from an in-memory first-screen snapshot, cached and remote pages, a durable
 * message stream and realtime events, passing each source through sortedDistinctTimeline and the
 * locally-deleted id filter. Sending shows an optimistic local message first and later reconciles
 * it with the server result. Character replies go through a queue that shows them one per second,
 * and a reply output gate can hold them back while the user keeps typing. The same view model also
 * handles paid actions (image access, inner monologue unlocks, voice playback charges, a quick
 * candy recharge), stickers, voice recordings and read receipts. Many asynchronous paths re-check
 * currentChatId after suspending and drop results for a chat that is no longer open, so
 * loadMessages must run before chat-scoped actions, several of which return early while
 * currentChatId is null.
 */
package com.meldabex.moodly.ui.chat

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.StickerLibraryCacheStore
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.StickerLibraryResponse
import com.meldabex.moodly.data.repository.CandyRepository
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.InnerOSCopyController
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.StickerRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.data.repository.VipRepository
import com.meldabex.moodly.data.repository.YouthModeState
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedList
import javax.inject.Inject
import kotlin.text.Regex
import android.app.Application
import android.net.Uri
import android.os.SystemClock
import coil.Coil
import coil.request.ImageRequest
import com.meldabex.moodly.core.ChatLatencyTrace
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.TimelineSortUtils
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.core.content.SensitiveContentScope
import com.meldabex.moodly.data.model.CandyPackage
import com.meldabex.moodly.data.model.CandyPackagesResponse
import com.meldabex.moodly.data.model.ChatInteractionState
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.ImageAccessResponse
import com.meldabex.moodly.data.model.InnerOSCopyConfig
import com.meldabex.moodly.data.model.InnerOSGenerateResponse
import com.meldabex.moodly.data.model.InnerOSUnlockResponse
import com.meldabex.moodly.data.model.MembershipGuideConfiguration
import com.meldabex.moodly.data.model.RegenerateMessageResult
import com.meldabex.moodly.data.model.SendMessageResult
import com.meldabex.moodly.data.model.UploadChatPhotoResponse
import com.meldabex.moodly.data.model.VoiceCallCardPackagesResponse
import com.meldabex.moodly.data.model.VoicePlaybackChargeResponse
import com.meldabex.moodly.data.model.copyWithImageAccess
import com.meldabex.moodly.data.model.copyWithInnerOSGenerate
import com.meldabex.moodly.data.model.copyWithInnerOSUnlock
import com.meldabex.moodly.data.model.copyWithVoicePlayback
import com.meldabex.moodly.data.model.imageStatus
import com.meldabex.moodly.data.model.imageViewModeSnapshot
import com.meldabex.moodly.data.model.innerMonologueText
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.isFreeImageEligible
import com.meldabex.moodly.data.model.isInnerMonologueUnlocked
import com.meldabex.moodly.data.model.isInnerOSOnDemandEntryAvailable
import com.meldabex.moodly.data.model.isInnerOSOnDemandResolved
import com.meldabex.moodly.data.model.isLockedImagePlaceholder
import com.meldabex.moodly.data.model.isVoiceCallSummaryMessage
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.model.previewText
import com.meldabex.moodly.data.model.stickerImageCacheKey
import com.meldabex.moodly.data.model.transferStatus
import com.meldabex.moodly.data.model.voiceCallSummaryKey
import com.meldabex.moodly.integration.analytics.AnalyticsSources
import java.io.File
import java.io.IOException
import java.time.OffsetDateTime
import java.util.Locale
import java.util.UUID
import kotlin.Pair
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

/**
 * Serves one chat at a time; loadMessages switches chats and resets per-chat state. A
 * default-network callback is registered at construction, and onCleared unregisters it only if
 * that registration succeeded.
 */
@HiltViewModel
class ChatDetailViewModel @Inject constructor(
    private val innerOSCopyController: InnerOSCopyController,
    @ApplicationContext internal val appContext: Context,
    internal val messageRepository: MessageRepository,
    private val candyRepository: CandyRepository,
    private val chatRepository: ChatRepository,
    private val webSocketManager: GlobalWebSocketManager,
    private val realtimeMessagePersistenceCoordinator: RealtimeMessagePersistenceCoordinator,
    private val activeChatSession: ActiveChatSession,
    private val chatRefreshCoordinator: ChatRefreshCoordinator,
    internal val chatSourceStore: ChatSourceStore,
    private val currentUserProvider: CurrentUserProvider,
    private val authTokenStore: AuthTokenStore,
    private val userRepository: UserRepository,
    private val vipRepository: VipRepository,
    private val stickerRepository: StickerRepository,
    private val stickerLibraryCacheStore: StickerLibraryCacheStore,
    private val youthModeStore: YouthModeStore,
    private val analyticsTracker: AnalyticsTracker
) : BaseViewModel() {
    companion object {
        /**
         * Number of messages requested per history page when the timeline is loaded or paged.
         */
        private const val CHAT_DETAIL_MESSAGE_PAGE_SIZE = 20
        /**
         * Marks an optimistic client-side message id: a client id "abc" becomes "local_abc", and
         * several helpers strip the prefix again to compare against client ids echoed by the
         * server.
         */
        private const val LOCAL_MESSAGE_PREFIX = "local_"
        /**
         * Prefix for client-created voice call summary ids; it is followed by the event id with
         * its trailing digit suffix removed.
         */
        private const val LOCAL_VOICE_CALL_SUMMARY_PREFIX = "local_voice_call_summary_"
        private const val REQUEST_TYPING_DELAY_MS = 150L
        /**
         * Debounce window for marking the chat read, so repeated triggers inside it collapse into
         * one request.
         */
        private const val MARK_READ_DEBOUNCE_MS = 350L
        /**
         * Fallback reply polling waits this long between attempts and makes this many attempts,
         * about 36 seconds in total.
         */
        private const val FALLBACK_DELAY_MS = 2_000L
        private const val FALLBACK_POLL_COUNT = 18
        /**
         * Minimum gap between two incoming-message cues.
         */
        private const val INCOMING_CUE_COOLDOWN_MS = 4_000L
        /**
         * Pause between two replies taken from the display queue.
         */
        private const val QUEUE_DEQUEUE_DELAY_MS = 1_000L
        /**
         * Number of interrupted reply gates in a row after which a send skips holding and shows
         * replies directly.
         */
        private const val MAX_REPLY_GATE_INTERRUPT_COUNT = 5
        /**
         * Matches an underscore followed by ten or more digits at the very end; for
         * "call7_1234567890" the replacement gives "call7", while "call7_123" is left unchanged
         * because it has only three digits.
         */
        private val VOICE_CALL_SUMMARY_EVENT_SUFFIX_REGEX = Regex("_[0-9]{10,}$")
        /**
         * Backoff schedule for polling lazily generated voice media: seven attempts whose waits
         * add up to 19,200 ms after the message first appears.
         */
        private val VOICE_PLAYBACK_READY_REFRESH_DELAYS_MS =
            longArrayOf(300L, 700L, 1_200L, 2_000L, 3_000L, 5_000L, 7_000L)
        /**
         * Grace periods on the voice send path: how long a send waits for on-device speech
         * recognition, and how long it waits for chat settings.
         */
        private const val VOICE_LOCAL_ASR_SEND_GRACE_MS = 160L
        private const val VOICE_SETTINGS_SEND_GRACE_MS = 3_000L
        /**
         * Replacement text used when masking blocked words in user input.
         */
        private const val BLOCKED_INPUT_MASK_REPLACEMENT = "oo"
        /**
         * Toast text shown when youth mode blocks recharging or paid unlocks.
         */
        private const val YOUTH_MODE_RESTRICTED_MESSAGE = "青少年模式下暂不支持充值、付费解锁或外部聊天"
    }


    /**
     * The chat whose results the view model accepts right now. Coroutines compare against it after
     * suspending and discard results for any other chat. It is null between leaveChatIfCurrent and
     * the next loadMessages.
     */
    internal var currentChatId: String? = null
    /**
     * Character uid of the open chat, filled from the chat summary or the cached session snapshot
     * and cleared on leave.
     */
    internal var currentCharacterUid: String? = null
    /**
     * Paging cursor for older history, the oldest message id known to the timeline.
     * loadMoreMessages does nothing while it is null or blank, and
     * syncChatListPreviewAfterLocalDelete resets it to the first timeline message.
     */
    private var beforeMessageId: String? = null
    /**
     * Makes prepareFirstFrame run once per chat id, so repeated calls while the screen composes
     * don't read the snapshot again.
     */
    private var preparedFirstFrameChatId: String? = null
    /**
     * The entry sequence started by loadMessages. A second loadMessages for the same chat is
     * ignored while this job is active, and opening a different chat cancels it.
     */
    private var entryLoadJob: Job? = null
    private var wsJob: Job? = null
    private var chatSourceJob: Job? = null
    /**
     * The dequeue coroutine. While it is active, new character messages only join messageQueue,
     * and a remote typing stop is deferred.
     */
    private var queueJob: Job? = null
    /**
     * Collector of the repository's durable message stream for the current chat.
     */
    private var durableMessagesJob: Job? = null
    /**
     * Debounced mark-read coroutine; each new request cancels the previous one.
     */
    private var markReadJob: Job? = null
    private var replyGateDetectJob: Job? = null
    /**
     * Timer that moves the active reply gate to READY_TO_SHOW once its presentation deadline
     * passes.
     */
    private var replyGateWaitJob: Job? = null
    /**
     * Job shared by reply fallback polling and ambiguous-turn recovery; starting either one
     * cancels whichever is running.
     */
    private var replyFallbackJob: Job? = null
    /**
     * The one reply output gate that can hold character replies back, or null when none is
     * pending. Its phase moves from DETECTING or WAITING to READY_TO_SHOW.
     */
    private var activeReplyGate: ReplyOutputGateContext? = null
    /**
     * Set when a remote typing stop arrives while queued replies are still being shown; the
     * dequeue loop clears remote typing once the queue is empty.
     */
    private var deferredRemoteTypingStop: Boolean = false

    /**
     * Ids of transfer messages with an accept or reject action in progress; updateTransferStatus
     * refuses a second action while an id is present.
     */
    internal val transferActionInFlightIds = mutableSetOf<String>()

    /**
     * Cursors that gave no older history or failed to load; loadMoreMessages stops at them instead
     * of asking again.
     */
    private val exhaustedHistoryCursors = mutableSetOf<String>()
    /**
     * Per-chat boundary message ids, one for the mark-read request in flight and one for the last
     * successful request. Together they stop duplicate mark-read calls for the same boundary.
     */
    private val markReadInFlightBoundaryByChat = mutableMapOf<String, String>()
    private val lastMarkedReadBoundaryByChat = mutableMapOf<String, String>()
    /**
     * Wall-clock millis of the last incoming-message cue. It starts at 0, so the first cue is
     * never throttled.
     */
    private var lastIncomingCueAt: Long = 0L

    /**
     * Blocks a second regeneration while one is running; it is reset in a finally block.
     */
    private var regenerationInFlight = false

    /**
     * An inner-monologue unlock, as (message id, cost), to retry once a quick recharge is
     * confirmed paid. It is set when an unlock or generate fails for lack of candy and is consumed
     * once.
     */
    private var pendingInnerOSUnlockAfterRecharge: Pair<String, Int>? = null

    /**
     * Timeline state. It starts as Success with an empty list rather than Loading, so
     * currentTimelineMessages and appendMessage work before the first load.
     */
    internal val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Success(emptyList()))
    val uiState: StateFlow<UiState<List<Message>>> = _uiState.asStateFlow()

    /**
     * Chat list item for the open chat, fed by loadChatSummary, the cached session snapshot and
     * the chatSourceStore observation.
     */
    internal val _chatSummary = MutableStateFlow<ChatItem?>(null)
    val chatSummary: StateFlow<ChatItem?> = _chatSummary.asStateFlow()

    /**
     * Pending crisis support alert as (trigger id, config). consumeCrisisSupportAlert clears it
     * only while the trigger id still matches, so acknowledging an old alert cannot drop a newer
     * one.
     */
    internal val _crisisSupportAlert = MutableStateFlow<Pair<String, CrisisSupportAlertConfig>?>(null)
    val crisisSupportAlert: StateFlow<Pair<String, CrisisSupportAlertConfig>?> =
        _crisisSupportAlert.asStateFlow()

    /**
     * Per-chat settings exposed to the UI. loadMessages resets each one to its default when
     * switching chats, and applyChatSettings overwrites them.
     */
    private val _roleStickersAllowed = MutableStateFlow(true)
    val roleStickersAllowed: StateFlow<Boolean> = _roleStickersAllowed.asStateFlow()

    private val _pokeReceiveSuffix = MutableStateFlow("")
    val pokeReceiveSuffix: StateFlow<String> = _pokeReceiveSuffix.asStateFlow()

    private val _pokeSendSuffix = MutableStateFlow("")
    val pokeSendSuffix: StateFlow<String> = _pokeSendSuffix.asStateFlow()

    private val _chatBackground = MutableStateFlow("#FFFFFF")
    val chatBackground: StateFlow<String> = _chatBackground.asStateFlow()
    private val _chatVoiceId = MutableStateFlow<String?>(null)
    val chatVoiceId: StateFlow<String?> = _chatVoiceId.asStateFlow()
    /**
     * Tells "settings loaded, no voice configured" apart from "settings not loaded yet";
     * ensureChatVoiceConfig returns Loaded(null) only in the first case.
     */
    private val _chatVoiceSettingsLoaded = MutableStateFlow(false)
    val chatVoiceSettingsLoaded: StateFlow<Boolean> = _chatVoiceSettingsLoaded.asStateFlow()

    /**
     * Whether older history may exist. Fetch results set it, and loadMoreMessages clears it when a
     * cursor is exhausted.
     */
    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    /**
     * One-shot UI events. With no replay and no buffer, an event emitted while nothing collects is
     * lost, and emit suspends until the active collectors have taken it.
     */
    internal val _events = MutableSharedFlow<ChatDetailEvent>()
    val events: SharedFlow<ChatDetailEvent> = _events.asSharedFlow()

    /**
     * State of the quick candy recharge sheet: packages, balance, selection, order id and purchase
     * flags, each changed through a copy update.
     */
    private val _quickCandyRecharge = MutableStateFlow(QuickCandyRechargeUiState())
    val quickCandyRecharge: StateFlow<QuickCandyRechargeUiState> =
        _quickCandyRecharge.asStateFlow()

    /**
     * Message ids with an image-access request running, used for per-message spinners; kept in
     * step with inFlightImageAccessIds.
     */
    private val _imageAccessLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    val imageAccessLoadingIds: StateFlow<Set<String>> = _imageAccessLoadingIds.asStateFlow()

    /**
     * Message ids with an inner-monologue request running; kept in step with
     * inFlightInnerOSUnlockIds.
     */
    private val _innerOSUnlockLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    val innerOSUnlockLoadingIds: StateFlow<Set<String>> = _innerOSUnlockLoadingIds.asStateFlow()

    /**
     * Message ids whose inner monologue panel is collapsed; unlocking or generating expands it
     * again.
     */
    private val _collapsedInnerOSMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val collapsedInnerOSMessageIds: StateFlow<Set<String>> =
        _collapsedInnerOSMessageIds.asStateFlow()

    /**
     * Three separate sources of the typing indicator: remote typing events and fallback polling,
     * an outgoing request waiting for its reply, and queued replies still being shown.
     */
    private val _remoteTyping = MutableStateFlow(false)
    private val _requestTyping = MutableStateFlow(false)
    private val _queueTyping = MutableStateFlow(false)
    val isQueuedAssistantDeliveryActive: StateFlow<Boolean> = _queueTyping.asStateFlow()
    /**
     * Typing shows while any of the three sources is on. The flow starts eagerly, so the value is
     * current even before the UI collects it.
     */
    val isAiTyping: StateFlow<Boolean> = combine(
        _remoteTyping,
        _requestTyping,
        _queueTyping
    ) { remote, requesting, queued ->
        remote || requesting || queued
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Youth mode flag, seeded from the store's current value so the first read is right before the
     * flow emits.
     */
    val youthModeEnabled: StateFlow<Boolean> = youthModeStore.state
        .map { it.isEnabled }
        .stateIn(viewModelScope, SharingStarted.Eagerly, youthModeStore.isEnabledNow())

    /**
     * Sticker library, possibly taken from the per-user cache; reset to null when the signed-in
     * user changes.
     */
    private val _stickerLibrary = MutableStateFlow<StickerLibraryResponse?>(null)
    val stickerLibrary: StateFlow<StickerLibraryResponse?> = _stickerLibrary.asStateFlow()

    private val _isStickerLibraryLoading = MutableStateFlow(false)
    val isStickerLibraryLoading: StateFlow<Boolean> = _isStickerLibraryLoading.asStateFlow()

    private val _stickerLibraryError = MutableStateFlow<String?>(null)
    val stickerLibraryError: StateFlow<String?> = _stickerLibraryError.asStateFlow()

    private val _isSavingSticker = MutableStateFlow(false)
    val isSavingSticker: StateFlow<Boolean> = _isSavingSticker.asStateFlow()

    // ── 用户头像 ──────────────────────────────────────────────────────────────
    private val _userAvatarUrl = MutableStateFlow(currentUserProvider.avatarUrl ?: "")
    /**
     * Avatar of the signed-in user, seeded from the provider; fetchUserAvatarIfNeeded fills it
     * when it starts blank.
     */
    val userAvatarUrl: StateFlow<String> = _userAvatarUrl.asStateFlow()

    private val connectivityManager: ConnectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Volatile
    private var wasStickerNetworkAvailable = connectivityManager.activeNetwork != null
    /**
     * Only a change from offline to online starts a sticker reload attempt; repeated onAvailable
     * calls while already online do nothing.
     */
    private val stickerNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val wasOffline = !wasStickerNetworkAvailable
            wasStickerNetworkAvailable = true
            if (wasOffline) {
                viewModelScope.launch { stickerNetworkRecovered() }
            }
        }

        override fun onLost(network: Network) {
            wasStickerNetworkAvailable = false
        }
    }
    /**
     * Character messages waiting to be shown one per second, kept in chronological order. The
     * queue paths access it inside synchronized(messageQueue).
     */
    internal val messageQueue = LinkedList<Message>()
    /**
     * Gates interrupted by a newer send before their own send result arrived. When that result
     * comes back, it is discarded instead of shown.
     */
    private val suppressedReplyGateIds = mutableSetOf<String>()
    /**
     * Gates that reached READY_TO_SHOW but were replaced before their result arrived. When that
     * result comes back, it is shown and committed at once.
     */
    private val readyReplyGateIds = mutableSetOf<String>()
    /**
     * Character messages held back while the active gate is not ready, keyed by id in arrival
     * order. They are flushed into the display queue when the gate opens.
     */
    private val deferredPresentationMessages = LinkedHashMap<String, Message>()
    /**
     * Crisis alert trigger ids already handled, so the same trigger is not shown twice.
     */
    internal val seenCrisisSupportAlertIds = mutableSetOf<String>()
    /**
     * Latest composer text reported by the UI.
     */
    private var currentComposerText: String = ""
    /**
     * Ids of user messages shown before the server echoed them. Refreshes keep these messages in
     * the timeline until a fetched page contains the same id or the same client message id.
     */
    private val optimisticUserMessageIds = mutableSetOf<String>()
    /**
     * Message ids with an image-access request running; add returning false is what rejects a
     * duplicate tap.
     */
    private val inFlightImageAccessIds = Collections.synchronizedSet(mutableSetOf<String>())
    private val inFlightInnerOSUnlockIds = Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Keys of the form "chatId:messageId" for voice media polls that are running; the next set
     * holds keys whose polls used all attempts and are not restarted.
     */
    private val voicePlaybackReadinessRefreshIds =
        Collections.synchronizedSet(mutableSetOf<String>())
    private val voicePlaybackReadinessExhaustedIds =
        Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * Voice call summaries created on the client, keyed by local id. They are merged into every
     * fetched page until the server returns a summary with the same key.
     */
    private val localVoiceCallSummaryMessages = mutableMapOf<String, Message>()
    /**
     * Locally blocked user input and the local moderation notices, keyed by id. The server never
     * receives them, so each fetch merges them back in.
     */
    private val localInputModerationMessages = mutableMapOf<String, Message>()
    /**
     * Ids hidden by local deletion. Every path that inserts into the timeline checks this set. It
     * is an immutable set that is replaced on each change and seeded from the repository per chat.
     */
    private var locallyDeletedMessageIds: Set<String> = emptySet()

    /**
     * User the loaded sticker library belongs to; a different current user resets the library.
     */
    private var stickerLibraryUserId: String? = null
    private var isStickerNetworkCallbackRegistered = false

    /**
     * Realtime events and refresh requests are observed for the whole life of the view model, not
     * per chat; each handler decides whether an event belongs to currentChatId.
     */
    init {
        observeRealtimeEvents()
        observeRefreshRequests()
        fetchUserAvatarIfNeeded()
        // Registration can throw, for example when the network-state permission is missing. The
        // flag is set only after it succeeds, so onCleared unregisters only a callback that was
        // actually registered.
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(stickerNetworkCallback)
            isStickerNetworkCallbackRegistered = true
        }
    }

    /**
     * Runs in viewModelScope. The network callback launches it only when the network comes back
     * after being lost.
     */
    private suspend fun stickerNetworkRecovered() =
        ChatDetailViewModelStickerNetworkCallbackOnAvailableClosure1x1(this).invoke(viewModelScope)

    /**
     * 记录 InnerOS 文案埋点，异步执行，不阻塞调用方。
     */
    fun recordInnerOSCopy(
        config: InnerOSCopyConfig,
        chatId: String,
        messageId: String,
        type: String,
    ) {
        // The caller returns at once; the record happens later in viewModelScope.
        viewModelScope.launch {
            innerOSCopyController.record(config = config, chatId = chatId, messageId = messageId, type = type)
        }
    }


    /**
     * 聊天记录首屏优先读取内存缓存。
     */
    fun prepareFirstFrame(chatId: String) {
        // Ids are trimmed, so " abc " and "abc" count as the same chat. A blank id, or a chat that
        // was already prepared, is ignored.
        val trimmed = chatId.trim()
        if (trimmed.isBlank() || preparedFirstFrameChatId == trimmed) {
            return
        }
        preparedFirstFrameChatId = trimmed
        // Deleted ids are read before the snapshot because the snapshot filter drops those ids.
        locallyDeletedMessageIds = messageRepository.locallyDeletedMessageIds(trimmed)
        val hasFirstScreenSnapshot = applyFirstScreenMemorySnapshot(trimmed)
        // Without a snapshot, a different chat gets an empty timeline and reset paging, so the
        // previous chat's messages never flash on screen. When a snapshot exists, it brings its
        // own cursor and hasMore.
        if (!hasFirstScreenSnapshot && currentChatId != trimmed) {
            _hasMore.value = false
            beforeMessageId = null
            exhaustedHistoryCursors.clear()
            _uiState.update { UiState.Success(emptyList<Message>()) }
        }
    }

    /**
     * Retries a message the repository keeps in its outbox; only a failure gives UI feedback, as a
     * toast.
     */
    fun retryPendingMessage(chatId: String, clientId: String) {
        viewModelScope.launch {
            val result = runCatching {
                messageRepository.retryPendingMessage(chatId, clientId)
            }
            if (result.isFailure) {
                _events.emit(ChatDetailEvent.ShowToast("暂时无法重试，请稍后再试"))
            }
        }
    }

    /**
     * Removes a pending outbox message; the timeline changes only through what the repository
     * emits afterwards.
     */
    fun cancelPendingMessage(chatId: String, clientId: String) {
        viewModelScope.launch {
            messageRepository.cancelPendingMessage(chatId, clientId)
        }
    }

    /**
     * Opens a chat. Synchronous part: reset per-chat state when switching, start the durable
     * message stream, show the memory snapshot and enter the session. Asynchronous part, in
     * entryLoadJob: cached page, wait for pending realtime writes, cached session snapshot, two
     * concurrent loaders, cached page again, forced remote refresh, and finally typing fallback if
     * the user spoke last.
     */
    fun loadMessages(chatId: String) {
        val isSameChat = currentChatId == chatId
        val activeLoad = entryLoadJob
        // Calling again for the same chat while its entry load is still running does nothing, so
        // recomposition doesn't restart loading.
        if (isSameChat && activeLoad != null && activeLoad.isActive) return
        activeLoad?.cancel()
        val previousChatId = currentChatId
        // Only a real switch clears per-chat state: typing flags, reply gates, settings flows,
        // client-only summaries and moderation messages, and the crisis alert. Reopening the same
        // chat keeps all of them.
        if (previousChatId != null && !isSameChat) {
            activeChatSession.leave(previousChatId)
            replyFallbackJob?.cancel()
            _remoteTyping.value = false
            _requestTyping.value = false
            deferredRemoteTypingStop = false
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
        // The stream restarts for a new chat or when the previous collector has ended; for the
        // same chat with a live collector it keeps running.
        if (!isSameChat || durableMessagesJob?.isActive != true) {
            durableMessagesJob?.cancel()
            durableMessagesJob = viewModelScope.launch {
                messageRepository.observeDurableMessages(chatId)
                    // Stream errors are dropped; the timeline keeps its current state.
                    .catch(ChatDetailViewModelLoadMessagesClosure1x1())
                    .collect(ChatDetailViewModelLoadMessagesClosure1x2(this@ChatDetailViewModel, chatId))
            }
        }

        locallyDeletedMessageIds = messageRepository.locallyDeletedMessageIds(chatId)
        // A new chat shows its memory snapshot at once when one exists; otherwise paging is reset
        // and the timeline cleared.
        if (!isSameChat && !applyFirstScreenMemorySnapshot(chatId)) {
            _hasMore.value = false
            beforeMessageId = null
            _uiState.value = UiState.Success(emptyList())
        }

        activeChatSession.enter(chatId)
        observeChatSummary(chatId)
        // Every step below runs inside entryLoadJob, so cancelling it (by opening another chat)
        // also cancels the two child loaders.
        entryLoadJob = viewModelScope.launch {
            restoreCachedMessagesIfNeeded(chatId)

            // Waits until this chat's realtime messages are written locally, so the cache reads
            // that follow include them. The chat is re-checked after the wait.
            realtimeMessagePersistenceCoordinator.awaitPendingWrites(chatId)
            if (currentChatId != chatId) return@launch

            // True only when cached settings were found and applied; the value is handed to the
            // second child loader.
            val sessionRestored = restoreCachedSessionSnapshot(chatId)

            // Two child coroutines that run alongside the rest of this sequence and are cancelled
            // together with it.
            launch(block = ChatDetailViewModelLoadMessagesClosure3x1(this@ChatDetailViewModel, chatId))
            launch(block = ChatDetailViewModelLoadMessagesClosure3x2(this@ChatDetailViewModel, chatId, sessionRestored))
            // Reads the cache a second time, now that the pending realtime writes have been
            // awaited.
            restoreCachedMessagesIfNeeded(chatId)

            // Forces a network fetch even though the timeline may no longer be empty. On failure
            // the cached timeline stays, because the state is already Success.
            refreshMessages(chatId, showLoading = false, forceRemoteRefresh = true)
            if (currentChatId != chatId) return@launch
            // 进入会话时如果最后一条是用户消息，本地可能还没有角色 payload，
            // 代表对方可能仍在回复；显示正在输入直到出现角色消息或超时。
            if (activeReplyGate == null && currentTimelineMessages().lastOrNull()?.sender_type.equals("user", true)) {
                // The last character message id is the baseline. The fallback poll stops once a
                // different character message is the newest, or when its attempts run out.
                startReplyFallback(chatId, currentTimelineMessages().lastOrNull { it.isCharacterMessage() }?.id)
            }
        }
    }

    /**
     * A leave call for a chat that is no longer current is ignored. Clearing currentChatId makes
     * in-flight results for this chat fail their currentChatId checks, so they are dropped.
     */
    fun leaveChatIfCurrent(chatId: String) {
        if (currentChatId != chatId) return
        markReadJob?.cancel()
        markReadJob = null
        activeChatSession.leave(chatId)
        currentChatId = null
        durableMessagesJob?.cancel()
        currentCharacterUid = null
        _crisisSupportAlert.value = null
    }

    /**
     * Adds a client-side "call ended" system message. Example: eventId "call7_1234567890" with 125
     * s gives the key "call7", the id "local_voice_call_summary_call7" and text ending in "02:05".
     * Nothing is added for a blank id, a locally deleted id, a server summary that already has the
     * key, or a summary already recorded.
     */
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
        // Stripping the trailing digit suffix turns the client event id into the key the server's
        // summary uses, so both are recognized as the same call.
        val serverLikeEventId = normalizedEventId.replace(VOICE_CALL_SUMMARY_EVENT_SUFFIX_REGEX, "")
        val localMessageId = "local_voice_call_summary_$serverLikeEventId"
        if (isLocallyDeletedMessage(localMessageId)) return

        val hasServerSummary = currentTimelineMessages().any { message ->
            message.isVoiceCallSummaryMessage() && message.voiceCallSummaryKey() == serverLikeEventId
        }
        if (hasServerSummary) return
        if (localVoiceCallSummaryMessages.containsKey(localMessageId)) return

        // Negative counters from the caller are clamped to zero before they are shown or stored.
        val safeDurationSeconds = durationSeconds.coerceAtLeast(0)
        val safeChargedSeconds = chargedSeconds.coerceAtLeast(0)
        val displayContent = "通话结束 · ${formatVoiceCallSummaryDuration(safeDurationSeconds)}"
        val message = Message(
            id = localMessageId,
            sender_type = "system",
            content = displayContent,
            created_at = currentTimestamp(),
            content_type = "text",
            extra = mapOf(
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
            )
        )
        // Kept in memory so refreshes merge it back until the server returns its own summary for
        // this key.
        localVoiceCallSummaryMessages[localMessageId] = message

        // The timeline changes only in Success state. Otherwise the message still reaches the
        // repository and merges in on the next fetch.
        if (_uiState.value is UiState.Success) {
            // Any earlier copy with the same id or the same summary key is removed first, so one
            // call never shows two summaries.
            val nextMessages = (currentTimelineMessages()
                .filterNot { it.id == localMessageId || (it.isVoiceCallSummaryMessage() && it.voiceCallSummaryKey() == serverLikeEventId) } + message)
                .let(::sortedDistinctTimeline)
            _uiState.value = UiState.Success(nextMessages)
        }
        // With no open chat, the summary stays in memory only and the chat list is not updated.
        currentChatId?.let { chatId ->
            viewModelScope.launch {
                messageRepository.persistLocalMessage(chatId, message)
            }
            chatSourceStore.updateChat(chatId) { item ->
                item.copy(
                    last_message = displayContent,
                    last_message_time = message.created_at
                )
            }
        }
    }

    /**
     * Only voice messages already in the timeline trigger this. It re-reads messages, from the
     * cache when the timeline is not empty, to pick up a transcript filled in later.
     */
    fun refreshVoiceTranscript(messageId: String) {
        val chatId = currentChatId ?: return
        val success = _uiState.value as? UiState.Success<List<Message>> ?: return
        val target = success.data.firstOrNull { it.id == messageId } ?: return
        if (!target.content_type.equals("voice", ignoreCase = true)) return
        viewModelScope.launch {
            refreshMessages(chatId, showLoading = false, forceRemoteRefresh = false)
        }
    }

    fun deleteMessageLocally(messageId: String) {
        val normalizedMessageId = messageId.trim()
        if (normalizedMessageId.isBlank()) return
        val chatId = currentChatId
        // "local_abc" expands to {"local_abc", "abc"}, so both the optimistic copy and any message
        // keyed by the bare client id are hidden.
        val idsToDelete = localDeletionIdsFor(normalizedMessageId)

        // With a chat open, the ids are also persisted through the repository; without one, they
        // are hidden in memory only.
        if (chatId != null) {
            markMessagesLocallyDeleted(chatId, idsToDelete)
        } else {
            locallyDeletedMessageIds = locallyDeletedMessageIds + idsToDelete
        }

        // Queued copies are removed so the dequeue loop cannot show a deleted reply later.
        synchronized(messageQueue) {
            messageQueue.removeAll { it.id in idsToDelete }
        }

        // Deleting the user message that owns the active gate drops the gate and its typing state,
        // so nothing waits on a message that is gone.
        val gate = activeReplyGate
        if (gate != null && gate.localMessageId != null && gate.localMessageId in idsToDelete) {
            activeReplyGate = null
            cancelReplyGateTimers()
            _requestTyping.value = false
        }

        // Per-message UI flags for the deleted ids are cleared, so no leftover spinner or collapse
        // state remains.
        _collapsedInnerOSMessageIds.update { ids -> ids - idsToDelete }
        _innerOSUnlockLoadingIds.update { ids -> ids - idsToDelete }
        _imageAccessLoadingIds.update { ids -> ids - idsToDelete }

        removeMessagesFromTimeline(idsToDelete)
        // Updates the chat list preview to the new last message and resets the history cursor to
        // the new first message.
        syncChatListPreviewAfterLocalDelete()
    }

    /**
     * Only character replies to a user turn (not proactive ones) that carry an interaction id can
     * be regenerated.
     */
    fun canRegenerateMessage(message: Message): Boolean {
        return message.isCharacterMessage() &&
            !message.is_proactive &&
            !message.interaction_id.isNullOrBlank()
    }

    /**
     * Asks the server to regenerate one reply. The old character messages of the same interaction
     * are collected first. On success, they and any ids the server reports are removed and the new
     * replies are queued. On failure, they are merged back and a toast or a candy dialog is shown.
     */
    fun regenerateMessage(chatId: String, message: Message) {
        // A second request while one is running is ignored without feedback.
        if (regenerationInFlight) return
        if (!canRegenerateMessage(message)) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("这条消息暂不支持重新生成"))
            }
            return
        }
        val interactionId = message.interaction_id?.trim().orEmpty()
        val success = _uiState.value as? UiState.Success<List<Message>> ?: return
        val oldTimeline = success.data
        if (oldTimeline.isEmpty()) return
        // The message must still be in the current timeline.
        if (oldTimeline.none { it.id == message.id }) return

        regenerationInFlight = true
        val oldAssistantMessages = oldTimeline.filter { item ->
            item.isCharacterMessage() && item.interaction_id == interactionId
        }
        // Ids of every character message that shares the interaction id, not only the tapped one.
        val optimisticDeletedIds = oldAssistantMessages.map { it.id }.toSet()
        // Typing turns on at once; both outcome branches turn it off again.
        _requestTyping.value = true

        viewModelScope.launch {
            try {
                when (val result = messageRepository.regenerateMessage(chatId, message.id)) {
                    is Resource.Success -> {
                        handleRegenerateMessageResult(
                            chatId = chatId,
                            result = result.data,
                            optimisticDeletedIds = optimisticDeletedIds
                        )
                    }
                    is Resource.Error -> {
                        _requestTyping.value = false
                        _remoteTyping.value = false
                        deferredRemoteTypingStop = false
                        // Merges the collected messages back; sortedDistinctTimeline collapses any
                        // that are still present.
                        restoreMessagesAfterFailedRegeneration(oldAssistantMessages)
                        val errorMessage = result.message ?: "重新生成失败，请稍后重试"
                        // The balance is fetched fresh for the dialog; a failed fetch shows 0.
                        if (isCandyInsufficientMessage(errorMessage)) {
                            val fallbackBalance = fetchCurrentCandyBalance()
                            _events.emit(
                                ChatDetailEvent.ShowCandyInsufficient(
                                    balance = fallbackBalance,
                                    source = CandyInsufficientSource.SEND_MESSAGE
                                )
                            )
                        } else {
                            _events.emit(ChatDetailEvent.ShowToast(errorMessage))
                        }
                    }
                    is Resource.Loading -> Unit
                }
            } finally {
                // Cleared in finally, so a cancelled or failed request never leaves regeneration
                // blocked.
                regenerationInFlight = false
            }
        }
    }

    private fun restoreMessagesAfterFailedRegeneration(messages: List<Message>) {
        if (messages.isEmpty()) return
        val success = _uiState.value as? UiState.Success<List<Message>> ?: return
        // For duplicate ids, the current timeline's copy wins, because sortedDistinctTimeline
        // keeps the first occurrence.
        val restored = sortedDistinctTimeline(success.data + messages)
        _uiState.update { UiState.Success(restored) }
        syncChatListPreviewAfterLocalDelete()
    }

    /**
     * Pages older history from the local cache. Each page moves the cursor, and pages whose
     * messages are all filtered out (deleted or not renderable) are skipped until one adds
     * something or history ends. Example: cursor A gives B with only deleted messages, B gives C
     * with two visible ones; those are merged and the loop stops with cursor C.
     */
    fun loadMoreMessages() {
        val chatId = currentChatId ?: return
        if (_isLoadingMore.value) return
        // Needs an open chat, no load already running, and a cursor.
        if (beforeMessageId.isNullOrBlank()) return
        viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                // A return inside the try block still runs the finally block below, so the loading
                // flag is always reset.
                var scanCursor = beforeMessageId ?: return@launch
                // Cursors seen during this call. Seeing one again means the cache is going in a
                // loop, which ends paging.
                var visitedCursors = mutableSetOf<String>()
                // Keep paging back until a page adds visible messages or the history runs out.
                while (true) {
                    if (!visitedCursors.add(scanCursor)) {
                        exhaustedHistoryCursors.add(scanCursor)
                        _hasMore.value = false
                        break
                    }
                    // Cursors known to be dead from earlier calls are not queried again.
                    if (scanCursor in exhaustedHistoryCursors) {
                        _hasMore.value = false
                        break
                    }

                    // Reads only the local cache, not the network.
                    when (
                        val response = messageRepository.fetchCachedMessages(
                            chatId = chatId,
                            beforeId = scanCursor,
                            pageSize = 20,
                        )
                    ) {
                        is Resource.Success -> {
                            val nextCursor = response.data.oldestFetchedMessageId
                            // A missing cursor, or one equal to the current cursor, means there
                            // are no older messages.
                            if (nextCursor.isNullOrBlank() || nextCursor == scanCursor) {
                                exhaustedHistoryCursors.add(scanCursor)
                                _hasMore.value = false
                                break
                            }
                            // The cursor moves even when this page adds nothing visible, so the
                            // next call continues further back.
                            beforeMessageId = nextCursor
                            _hasMore.value = true

                            val olderRenderableMessages = response.data.items
                                .map { message ->
                                    SensitiveContentFilter.filteredOutputMessage(
                                        context = appContext,
                                        message = message.normalizedForChatUi(),
                                    )
                                }
                                .filter { it.shouldRender() }
                                .filterNot { isLocallyDeletedMessage(it.id) }

                            val currentMessages = _uiState.value
                            // The page counts as adding messages if the merged list gets a new
                            // first message or grows; otherwise scanning continues from the next
                            // cursor.
                            if (currentMessages is UiState.Success && olderRenderableMessages.isNotEmpty()) {
                                val merged = sortedDistinctTimeline(olderRenderableMessages + currentMessages.data)
                                val insertedIds = merged.firstOrNull()?.id
                                val currentFirstId = currentMessages.data.firstOrNull()?.id
                                if (insertedIds != currentFirstId || merged.size > currentMessages.data.size) {
                                    _uiState.update { UiState.Success(merged) }
                                    break
                                }
                            }

                            scanCursor = nextCursor
                            continue
                        }

                        is Resource.Error, is Resource.Loading -> {
                            // A failed read ends paging for this cursor; hasMore stays false until
                            // a later refresh sets it again.
                            exhaustedHistoryCursors.add(scanCursor)
                            _hasMore.value = false
                            break
                        }
                    }
                }
            } finally {
                _isLoadingMore.value = false
            }
        }
    }

    /**
     * Loads the sticker library for the current user: the cached copy first, then a network fetch
     * unless the cache says it is fresh (force overrides that). A user change during the fetch
     * discards the result. On success, every distinct default-pack image is prefetched into Coil's
     * memory and disk caches.
     */
    fun loadStickerLibrary(force: Boolean = false) {
        val userId = stickerCacheUserId()
        // A different signed-in user invalidates the library in memory before anything is read.
        if (stickerLibraryUserId != null && stickerLibraryUserId != userId) {
            _stickerLibrary.value = null
            _stickerLibraryError.value = null
            stickerLibraryUserId = null
        }
        // The cached library is shown at once while the refresh check continues.
        if (_stickerLibrary.value == null && userId.isNotBlank()) {
            stickerLibraryCacheStore.load(userId)?.library?.let { cachedLibrary ->
                _stickerLibrary.value = cachedLibrary
                stickerLibraryUserId = userId
            }
        }
        // Only one fetch runs at a time; concurrent calls still apply the cached copy above.
        if (_isStickerLibraryLoading.value) return
        // The cache's refresh policy applies only when the user is known; with a blank user id,
        // every call fetches.
        if (userId.isNotBlank() && !stickerLibraryCacheStore.shouldRefresh(userId, force = force)) return
        viewModelScope.launch {
            _isStickerLibraryLoading.value = true
            _stickerLibraryError.value = null
            if (userId.isNotBlank()) {
                // The attempt is recorded before the request, so the cache policy sees it even if
                // the fetch fails.
                stickerLibraryCacheStore.markAttempt(userId)
            }
            when (val response = stickerRepository.fetchLibrary()) {
                is Resource.Success -> {
                    // If the user changed during the fetch, the response is dropped and only the
                    // loading flag is reset.
                    if (userId != stickerCacheUserId()) {
                        _isStickerLibraryLoading.value = false
                        return@launch
                    }
                    _stickerLibrary.value = response.data
                    stickerLibraryUserId = userId.ifBlank { null }
                    if (userId.isNotBlank()) {
                        stickerLibraryCacheStore.recordSuccess(userId, response.data)
                    }
                    // The same stickerImageCacheKey serves as both memory and disk key, so later
                    // image loads that use it hit the prefetched entry.
                    response.data.defaultPacks
                        .flatMap { pack -> pack.stickers }
                        .mapNotNull { definition -> definition.imageUrl?.trim()?.takeIf(String::isNotBlank) }
                        .distinct()
                        .forEach { imageUrl ->
                            Coil.imageLoader(appContext).enqueue(
                                ImageRequest.Builder(appContext)
                                    .data(imageUrl)
                                    .memoryCacheKey(stickerImageCacheKey(imageUrl))
                                    .diskCacheKey(stickerImageCacheKey(imageUrl))
                                    .build()
                            )
                        }
                }
                is Resource.Error -> {
                    if (userId != stickerCacheUserId()) {
                        _isStickerLibraryLoading.value = false
                        return@launch
                    }
                    if (userId.isNotBlank()) {
                        stickerLibraryCacheStore.recordFailure(userId)
                    }
                    // The previous library stays visible; only the error text changes.
                    _stickerLibraryError.value = response.message ?: "表情包加载失败，请稍后重试"
                }
                is Resource.Loading -> Unit
            }
            _isStickerLibraryLoading.value = false
        }
    }

    /** Upload a custom sticker, then add it to the library and quota locally. */
    fun saveCustomSticker(
        name: String,
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
        onSaved: () -> Unit,
        onError: (String) -> Unit,
    ) {
        // Blank names, and calls made while a save is running, are ignored.
        val trimmed = name.trim()
        if (trimmed.isBlank() || _isSavingSticker.value) return
        viewModelScope.launch {
            _isSavingSticker.value = true
            _stickerLibraryError.value = null
            when (val res = stickerRepository.createCustomSticker(trimmed, fileName, bytes, mimeType)) {
                is Resource.Success -> {
                    // With a library loaded, the new sticker is prepended, the server's limits
                    // replace the old ones, and the change is saved to the user's cache. With no
                    // library loaded, a forced reload fetches the full library instead.
                    val current = _stickerLibrary.value
                    if (current != null) {
                        val nextLibrary = current.copy(
                            limits = res.data.limits,
                            customStickers = listOf(res.data.sticker) + current.customStickers,
                        )
                        _stickerLibrary.value = nextLibrary
                        val userId = stickerCacheUserId()
                        if (userId.isNotBlank()) {
                            stickerLibraryCacheStore.saveLocalMutation(userId, nextLibrary)
                        }
                    } else {
                        loadStickerLibrary(force = true)
                    }
                    // Callbacks run inside viewModelScope, on the main dispatcher.
                    onSaved()
                }
                is Resource.Error -> {
                    // Fallback error text used when the server gives none.
                    val msg = res.message ?: "\u8868\u60c5\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                    _stickerLibraryError.value = msg
                    onError(msg)
                }
                is Resource.Loading -> Unit
            }
            _isSavingSticker.value = false
        }
    }

    /** Delete a custom sticker and update quota plus library locally. */
    fun deleteCustomSticker(
        stickerId: String,
        onDeleted: () -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        // A blank id returns from the function before any request is made.
        val trimmed = stickerId.trim().ifBlank { return }
        viewModelScope.launch {
            when (val res = stickerRepository.deleteCustomSticker(trimmed)) {
                is Resource.Success -> {
                    // A sticker matches by stickerId or by key, and the count in limits is
                    // recomputed from what remains. If no library is loaded, nothing changes
                    // locally, but onDeleted still runs.
                    _stickerLibrary.update { current ->
                        current?.let {
                            val remaining = it.customStickers.filter { sticker ->
                                sticker.stickerId != trimmed && sticker.key != trimmed
                            }
                            it.copy(
                                limits = it.limits.copy(customStickerCount = remaining.size),
                                customStickers = remaining,
                            ).also { nextLibrary ->
                                val userId = stickerCacheUserId()
                                if (userId.isNotBlank()) {
                                    stickerLibraryCacheStore.saveLocalMutation(userId, nextLibrary)
                                }
                            }
                        }
                    }
                    onDeleted()
                }
                is Resource.Error -> {
                    val msg = res.message ?: "\u8868\u60c5\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                    _stickerLibraryError.value = msg
                    onError(msg)
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Sends a user message, which first appears locally as "local_<clientMessageId>". Input
     * blocked by the local filter is masked, shown with a local notice and never sent. Otherwise
     * the request runs, its result is reconciled with the local message, and replies pass through
     * the reply gate and the display queue. A failure either starts recovery polling, restores the
     * draft, or shows a toast or a candy dialog.
     */
    fun sendMessage(
        chatId: String,
        content: String,
        contentType: String = "text",
        mediaUrl: String? = null,
        mediaIds: List<String>? = emptyList(),
        extra: Map<String, Any> = emptyMap(),
        displayContent: String? = null,
        restoreDraftOnError: Boolean = false,
        showErrorOnFailure: Boolean = true,
        clientMessageId: String = UUID.randomUUID().toString()
    ) {
        val normalizedContent = content.trim()
        if (normalizedContent.isBlank()) return
        // The display text defaults to the request text when it is missing or blank.
        val normalizedDisplayContent = displayContent?.trim().orEmpty().ifBlank { normalizedContent }
        val normalizedMediaUrl = mediaUrl?.trim()?.takeIf { it.isNotBlank() }
        // Moderation checks the text the user sees; when it is blocked, both the display text and
        // the request text are masked.
        val requiresLocalInputModeration = SensitiveContentFilter.shouldBlock(
            context = appContext,
            text = normalizedDisplayContent,
            scope = SensitiveContentScope.INPUT
        )
        val sanitizedDisplayContent = if (
            requiresLocalInputModeration
            && shouldMaskBlockedInputForChannel()
        ) {
            SensitiveContentFilter.maskedInputForDisplay(
                context = appContext,
                text = normalizedDisplayContent,
                replacement = "oo"
            )
        } else {
            normalizedDisplayContent
        }
        val sanitizedRequestContent = if (requiresLocalInputModeration) {
            SensitiveContentFilter.maskedInputForDisplay(
                context = appContext,
                text = normalizedContent,
                replacement = "oo"
            )
        } else {
            normalizedContent
        }
        // Blocked messages carry local moderation markers plus the masked display and request
        // texts, so they are recognized again after reloads.
        val sanitizedExtra = extra.toMutableMap().apply {
            if (requiresLocalInputModeration) {
                markLocalInputModerationExtra(this)
                put("display_content", sanitizedDisplayContent)
                put("request_content", sanitizedRequestContent)
            }
        }
        // Newest character message before sending. Later polling treats any different newest
        // character message as the reply.
        val baselineCharacterMessageId = (_uiState.value as? UiState.Success)?.data
            ?.lastOrNull { it.isCharacterMessage() }
            ?.id

        // 立即显示本地消息（乐观更新）
        val localMessage = Message(
            id = "local_$clientMessageId",
            sender_type = "user",
            content = sanitizedDisplayContent,
            created_at = currentTimestamp(),
            content_type = contentType,
            media_url = normalizedMediaUrl,
            extra = sanitizedExtra
        )
        // Blocked messages are kept through localInputModerationMessages instead of the optimistic
        // set.
        if (!requiresLocalInputModeration) {
            optimisticUserMessageIds += localMessage.id
        }
        // markRead is false because a user message does not move the read boundary.
        appendMessage(localMessage, markRead = false)

        // Blocked input stops here: the local fallback notice is added and nothing goes to the
        // server.
        if (requiresLocalInputModeration) {
            recordLocalInputModerationMessage(localMessage)
            trackSensitiveInputBlocked(
                contentType = contentType,
                clientMessageId = clientMessageId,
                surface = "chat_message",
                textLength = normalizedContent.length
            )
            appendLocalInputModerationFallback()
            return
        }

        _requestTyping.value = true
        // Image messages get no reply gate. Every other type gets one, which may be DIRECT after
        // repeated interruptions.
        val replyGateContext = if (contentType.equals("image", ignoreCase = true)) {
            null
        } else {
            prepareReplyOutputGateForSend(
                localMessageId = localMessage.id,
                baselineLastCharacterMessageId = baselineCharacterMessageId,
                contentSnapshot = normalizedContent
            )
        }

        viewModelScope.launch {
            // The voice id is captured for logging only.
            val requestVoiceId = normalizeVoiceId(_chatVoiceId.value)
            logVoiceSendChain(
                "send start local=${voiceChainLogId(localMessage.id)} " +
                    "type=$contentType expectedVoice=${voiceLogValue(requestVoiceId)}"
            )
            val sendStartedAtMs = SystemClock.elapsedRealtime()
            when (
                val result = messageRepository.sendMessage(
                    chatId = chatId,
                    content = normalizedContent,
                    contentType = contentType,
                    mediaUrl = normalizedMediaUrl,
                    clientMessageId = clientMessageId,
                    mediaIds = mediaIds,
                    extra = sanitizedExtra,
                    replyOutputGate = replyGateContext?.toPayload()
                )
            ) {
                is Resource.Success -> {
                    // A result that arrives after the user switched chats is dropped.
                    if (currentChatId != chatId) {
                        return@launch
                    }
                    val sendDurationMs = SystemClock.elapsedRealtime() - sendStartedAtMs
                    logVoiceSendChain(
                        "send ok local=${voiceChainLogId(localMessage.id)} " +
                            "type=$contentType expectedVoice=${voiceLogValue(requestVoiceId)} " +
                            "assistant=${result.data.assistantMessages.size} " +
                            "${voiceGenerationLogSummary(result.data.assistantMessages)} " +
                            "sendMs=$sendDurationMs"
                    )
                    handleSendMessageResult(
                        chatId = chatId,
                        localMessageId = localMessage.id,
                        baselineCharacterMessageId = baselineCharacterMessageId,
                        result = result.data,
                        replyGate = replyGateContext
                    )
                    // A guide sent by the server wins; otherwise one is derived when the
                    // interaction state reports the daily quota reached.
                    val membershipGuide = result.data.membershipGuide
                        ?: resolveDailyQuotaMembershipGuide(result.data.state)
                    membershipGuide?.let {
                        _events.emit(ChatDetailEvent.ShowMembershipGuide(it))
                    }
                    _events.emit(
                        ChatDetailEvent.MessageSendSucceeded(clientMessageId)
                    )
                }
                is Resource.Error -> {
                    if (currentChatId != chatId) {
                        return@launch
                    }
                    val sendDurationMs = SystemClock.elapsedRealtime() - sendStartedAtMs
                    logVoiceSendChain(
                        "send failed local=${voiceChainLogId(localMessage.id)} " +
                            "type=$contentType expectedVoice=${voiceLogValue(requestVoiceId)} " +
                            "sendMs=$sendDurationMs"
                    )
                    val message = result.message ?: "发送失败，请稍后重试"
                    val isCandyInsufficient = message.contains("CANDY_INSUFFICIENT", ignoreCase = true) ||
                        message.contains("糖果不足")
                    // An IOException, HTTP 408, 429 or 5xx may mean the server did receive the
                    // turn. So instead of removing the message, the view model polls for the reply
                    // (committing a HOLD gate along the way) and tells the user not to resend.
                    // Candy errors are definite and skip this path.
                    if (result.throwable?.isAmbiguousChatTurnFailure() == true && !isCandyInsufficient) {
                        startAmbiguousTurnRecovery(
                            chatId = chatId,
                            baselineCharacterMessageId = baselineCharacterMessageId,
                            replyOutputGateId = replyGateContext
                                ?.takeIf { it.mode == ReplyOutputGateMode.HOLD }
                                ?.gateId
                        )
                        _events.emit(ChatDetailEvent.ShowToast("消息状态确认中，请勿重复发送"))
                        return@launch
                    }
                    // The gate is dropped only if it is still the active one; a newer send may
                    // have replaced it.
                    replyGateContext?.let { gate ->
                        if (activeReplyGate?.gateId == gate.gateId) {
                            activeReplyGate = null
                            cancelReplyGateTimers()
                        }
                    }
                    // With a durable outbox, the failed message stays for retry or cancel;
                    // otherwise it is removed.
                    if (!messageRepository.hasDurableOutbox) {
                        removeMessage(localMessage.id)
                    }
                    optimisticUserMessageIds -= localMessage.id
                    _requestTyping.value = false
                    // Restoring the draft takes priority over a toast. For candy errors the draft
                    // comes back without a message, because the candy dialog follows.
                    if (restoreDraftOnError) {
                        _events.emit(
                            ChatDetailEvent.RestoreDraft(
                                input = normalizedDisplayContent,
                                message = if (isCandyInsufficient) null else message,
                                clientMessageId = clientMessageId
                            )
                        )
                    } else if (showErrorOnFailure && !isCandyInsufficient) {
                        _events.emit(ChatDetailEvent.ShowToast(message))
                    }
                    if (isCandyInsufficient) {
                        val currentBalance = fetchCurrentCandyBalance()
                        _events.emit(
                            ChatDetailEvent.ShowCandyInsufficient(
                                balance = currentBalance,
                                source = CandyInsufficientSource.SEND_MESSAGE
                            )
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Sends a nudge. Example: suffix "hi" with no character name gives the request "对方拍了拍你 hi" and
     * the display "我 拍了拍 TA hi"; a blank suffix is left out of both. The nudge then goes through
     * sendMessage, so moderation and the reply gate apply.
     */
    fun sendPoke(chatId: String, suffix: String) {
        // The suffix is trimmed and cut to 60 characters.
        val normalizedSuffix = normalizePokeSuffix(suffix)
        val characterName = _chatSummary.value?.character_name?.trim()?.takeIf { it.isNotBlank() } ?: "TA"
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
        // The suffix is stored under both the poke key and the nudge key, and only when it is
        // present.
        if (normalizedSuffix.isNotBlank()) {
            extra["poke_suffix"] = normalizedSuffix
            extra["nudge_suffix"] = normalizedSuffix
        }

        sendMessage(
            chatId = chatId,
            content = requestContent,
            displayContent = displayContent,
            extra = extra
        )
    }

    /**
     * Thin pass-throughs to the repositories; the results go back to the caller unchanged.
     */
    suspend fun uploadChatImage(fileName: String, bytes: ByteArray, mimeType: String): Resource<String> {
        return userRepository.uploadImage(fileName, bytes, mimeType)
    }

    suspend fun uploadChatPhoto(fileName: String, bytes: ByteArray, mimeType: String): Resource<UploadChatPhotoResponse> {
        return messageRepository.uploadChatPhoto(fileName, bytes, mimeType)
    }

    /**
     * Sends a recorded voice message. A placeholder pointing at the local file URI appears at
     * once. Upload, on-device transcription and a chat-settings wait run concurrently. After the
     * upload, the transcript is awaited briefly, moderated, written into the local message and
     * sent with it; a blocked transcript stops before sending. When the coroutine finishes
     * normally, including its early returns, the audio file is deleted.
     */
    fun sendVoiceRecording(
        chatId: String,
        file: File,
        durationSeconds: Double,
        mimeType: String,
        extra: Map<String, Any> = emptyMap()
    ) {
        // A missing or empty file is rejected before anything is shown.
        if (!file.exists() || file.length() <= 0L) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("语音文件读取失败，请重新录音"))
            }
            return
        }
        val baselineCharacterMessageId = (_uiState.value as? UiState.Success<List<Message>>)
            ?.data
            ?.lastOrNull { it.isCharacterMessage() }
            ?.id
        // Example: client id "android_<uuid>" gives the local id "local_android_<uuid>".
        val clientMessageId = "android_${UUID.randomUUID()}"
        val localMessageId = "local_$clientMessageId"
        // Tracked as optimistic, so refreshes keep it until the server echoes it.
        optimisticUserMessageIds += localMessageId
        appendMessage(
            Message(
                id = localMessageId,
                sender_type = "user",
                content = "[语音]",
                created_at = currentTimestamp(),
                content_type = "voice",
                media_url = Uri.fromFile(file).toString(),
                audioDurationSeconds = durationSeconds,
                audioMimeType = mimeType,
                extra = mapOf(
                    "duration" to durationSeconds,
                    "mime_type" to mimeType,
                    "asr_status" to "local_processing",
                    "asr_provider" to "android_speech"
                ) + extra
            ),
            markRead = false
        )
        viewModelScope.launch {
            val startedAtMs = SystemClock.elapsedRealtime()
            logVoiceSendChain(
                "start local=${voiceChainLogId(localMessageId)} " +
                    "bytes=${file.length()} duration=$durationSeconds"
            )
            // Both run as children of this coroutine alongside the upload. At the normal end, the
            // settings job is cancelled unless its wait timed out or failed.
            val settingsWaitAsync = async(block = ChatDetailViewModelSendVoiceRecordingSettingsDeferredClosure2x1(this@ChatDetailViewModel, chatId))
            val transcriptAsync = async(block = ChatDetailViewModelSendVoiceRecordingTranscriptDeferredClosure2x1(this@ChatDetailViewModel, file, durationSeconds))
            // A settings load that outlived the wait is left to finish.
            var failedSettingsWait = false
            // Upload time is measured for the log line only.
            val uploadStartedAtMs = SystemClock.elapsedRealtime()
            when (val uploadResult = messageRepository.uploadAudio(file, mimeType)) {
                is Resource.Success -> {
                    val uploadElapsedMs = SystemClock.elapsedRealtime() - uploadStartedAtMs
                    val mediaUrl = uploadResult.data.mediaUrl.trim().takeIf { it.isNotBlank() }
                    // A success without a media URL is handled as an upload failure.
                    if (mediaUrl == null) {
                        transcriptAsync.cancel()
                        removeMessage(localMessageId)
                        _events.emit(ChatDetailEvent.ShowToast("语音上传失败，请稍后重试"))
                        file.delete()
                        logVoiceSendChain(
                            "upload empty local=${voiceChainLogId(localMessageId)} elapsedMs=$uploadElapsedMs"
                        )
                        return@launch
                    }
                    // Waits at most 160 ms for the on-device transcript; a slower one is ignored
                    // and the server transcribes instead.
                    val transcript = awaitVoiceTranscriptForSend(transcriptAsync)
                    val asrText = transcript?.text?.trim().orEmpty()
                    val localVoiceAsrSucceeded = asrText.isNotBlank()
                    // Only a non-blank transcript is moderated.
                    val localAsrModerationBlocked = localVoiceAsrSucceeded &&
                        SensitiveContentFilter.shouldBlock(
                            appContext,
                            asrText,
                            SensitiveContentScope.INPUT
                        )
                    val localAsrDisplayText = if (
                        localAsrModerationBlocked &&
                        shouldMaskBlockedInputForChannel()
                    ) {
                        SensitiveContentFilter.maskedInputForDisplay(appContext, asrText, replacement = "oo")
                    } else {
                        asrText
                    }
                    // When on-device recognition succeeds, its provider is used and the status is
                    // "success"; otherwise the server is named and the status is
                    // "server_processing".
                    val asrProvider = if (localVoiceAsrSucceeded) {
                        transcript?.provider ?: "android_speech"
                    } else {
                        "server"
                    }
                    val asrStatus = if (localVoiceAsrSucceeded) "success" else "server_processing"
                    val displayText = localAsrDisplayText.ifBlank { "[语音]" }
                    val finalMimeType = uploadResult.data.mimeType ?: mimeType
                    // Transcript fields are added only for a clean transcript, so blocked text is
                    // never stored.
                    val finalMetadata = buildMap<String, Any> {
                        if (
                            localVoiceAsrSucceeded &&
                            !localAsrModerationBlocked
                        ) {
                            put("asr_text", asrText)
                            put("local_asr_text", asrText)
                            put("recognized_text", asrText)
                            transcript?.confidence?.let {
                                put("asr_confidence", it)
                                put("local_asr_confidence", it)
                            }
                        }
                    }
                    // Fills in the uploaded URL, status, provider and text on the placeholder; the
                    // remote URL replaces the local file URI.
                    updateLocalMessage(localMessageId) { message ->
                        val nextExtra = message.extra + mapOf(
                            "mime_type" to finalMimeType,
                            "media_upload_status" to "success",
                            "asr_status" to asrStatus,
                            "asr_provider" to asrProvider
                        ) + finalMetadata
                        message.copy(
                            content = displayText,
                            media_url = mediaUrl,
                            asrText = asrText.takeIf {
                                localVoiceAsrSucceeded && !localAsrModerationBlocked
                            },
                            extra = if (localAsrModerationBlocked) {
                                nextExtra.toMutableMap().apply {
                                    markLocalInputModerationExtra(this)
                                }
                            } else {
                                nextExtra
                            },
                            audioMimeType = finalMimeType
                        )
                    }
                    // For a blocked transcript, the message leaves the optimistic set and is kept
                    // as a moderation message, a fallback notice follows, and nothing is sent.
                    if (localAsrModerationBlocked) {
                        optimisticUserMessageIds -= localMessageId
                        currentTimelineMessages()
                            .firstOrNull { it.id == localMessageId }
                            ?.let { blockedMessage ->
                                recordLocalInputModerationMessage(message = blockedMessage)
                            }
                        trackSensitiveInputBlocked(
                            contentType = "voice",
                            clientMessageId = clientMessageId,
                            surface = "chat_voice",
                            textLength = asrText.length
                        )
                        appendLocalInputModerationFallback()
                        file.delete()
                        return@launch
                    }
                    // The caller's extra is applied last, so its keys override the computed ones.
                    val serverSendMetadata = mutableMapOf<String, Any?>(
                        "duration" to durationSeconds,
                        "mime_type" to finalMimeType,
                        "asr_status" to asrStatus,
                        "asr_provider" to asrProvider
                    )
                    serverSendMetadata.putAll(finalMetadata)
                    serverSendMetadata.putAll(extra)
                    _requestTyping.value = true
                    // Voice sends use no reply gate, so any held gate is suppressed first.
                    suppressActiveReplyGateForDirectSend()
                    val expectedVoiceBeforeSend = normalizeVoiceId(_chatVoiceId.value)
                    // Waits up to 3 s for the settings load. Any error counts as not ready, while
                    // a CancellationException is rethrown so cancellation still propagates.
                    val settingsReady = withTimeoutOrNull(3000L) {
                        try {
                            ChatDetailViewModelSendVoiceRecordingSettingsReadyForSendClosure2x1(settingsWaitAsync)(this)
                            true
                        } catch (error: CancellationException) {
                            throw error
                        } catch (_: Throwable) {
                            false
                        }
                    } ?: false
                    val expectedVoiceAfterSend = normalizeVoiceId(_chatVoiceId.value)
                    if (!settingsReady) {
                        logVoiceSendChain(
                            "settings wait timeout local=${voiceChainLogId(localMessageId)} " +
                                "waitMs=3000"
                        )
                        failedSettingsWait = true
                    }
                    logVoiceSendChain(
                        "upload ok local=${voiceChainLogId(localMessageId)} " +
                            "hasLocalAsr=$localVoiceAsrSucceeded " +
                            "expectedVoiceBefore=${voiceLogValue(expectedVoiceBeforeSend)} " +
                            "expectedVoiceAfter=${voiceLogValue(expectedVoiceAfterSend)} " +
                            "settingsReady=$settingsReady " +
                            "uploadMs=$uploadElapsedMs sendStartMs=${SystemClock.elapsedRealtime() - startedAtMs}"
                    )
                    val sendStartedAtMs = SystemClock.elapsedRealtime()
                    when (
                        val sendResult = messageRepository.sendMessage(
                            chatId = chatId,
                            clientMessageId = clientMessageId,
                            content = displayText,
                            contentType = "voice",
                            mediaUrl = mediaUrl,
                            extra = serverSendMetadata
                        )
                    ) {
                        is Resource.Success -> {
                            logVoiceSendChain(
                                "send ok local=${voiceChainLogId(localMessageId)} " +
                                    "expectedVoice=${voiceLogValue(expectedVoiceAfterSend)} " +
                                    "assistant=${sendResult.data.assistantMessages.size} " +
                                    "${voiceGenerationLogSummary(sendResult.data.assistantMessages)} " +
                                    "sendMs=${SystemClock.elapsedRealtime() - sendStartedAtMs} " +
                                    "totalMs=${SystemClock.elapsedRealtime() - startedAtMs}"
                            )
                            // replyGate is null, so replies are shown directly without a gate.
                            handleSendMessageResult(
                                chatId = chatId,
                                localMessageId = localMessageId,
                                baselineCharacterMessageId = baselineCharacterMessageId,
                                result = sendResult.data,
                                replyGate = null
                            )
                        }
                        is Resource.Error -> {
                            logVoiceSendChain(
                                "send failed local=${voiceChainLogId(localMessageId)} " +
                                    "sendMs=${SystemClock.elapsedRealtime() - sendStartedAtMs} " +
                                    "totalMs=${SystemClock.elapsedRealtime() - startedAtMs}"
                            )
                            val errorMessage = sendResult.message ?: "没听清这段语音，再说一次吧"
                            // Candy errors remove the placeholder entirely and show the recharge
                            // dialog.
                            if (isCandyInsufficientMessage(errorMessage)) {
                                _requestTyping.value = false
                                removeMessage(localMessageId)
                                val candySummary = fetchCurrentCandyBalance()
                                _events.emit(
                                    ChatDetailEvent.ShowCandyInsufficient(
                                        balance = candySummary,
                                        source = CandyInsufficientSource.SEND_MESSAGE
                                    )
                                )
                            } else if (sendResult.throwable?.isAmbiguousChatTurnFailure() == true) {
                                // Ambiguous failures keep the message and poll for the reply
                                // without a gate id.
                                startAmbiguousTurnRecovery(chatId, baselineCharacterMessageId, null)
                                _events.emit(ChatDetailEvent.ShowToast("消息状态确认中，请勿重复发送"))
                            } else {
                                _requestTyping.value = false
                                // Any other failure keeps the message and marks it failed in its
                                // extra.
                                updateLocalMessage(localMessageId) { message ->
                                    message.copy(
                                        extra = message.extra + mapOf(
                                            "asr_status" to "server_unavailable",
                                            "asr_provider" to "volc",
                                            "send_status" to "failed"
                                        )
                                    )
                                }
                                _events.emit(ChatDetailEvent.ShowToast(errorMessage))
                            }
                        }
                        is Resource.Loading -> Unit
                    }
                }
                is Resource.Error -> {
                    // On upload failure, both concurrent jobs are cancelled and the placeholder is
                    // removed.
                    settingsWaitAsync.cancel()
                    transcriptAsync.cancel()
                    removeMessage(localMessageId)
                    _events.emit(ChatDetailEvent.ShowToast(uploadResult.message ?: "语音上传失败，请稍后重试"))
                    logVoiceSendChain(
                        "upload failed local=${voiceChainLogId(localMessageId)} " +
                            "elapsedMs=${SystemClock.elapsedRealtime() - uploadStartedAtMs}"
                    )
                }
                is Resource.Loading -> Unit
            }
            if (!failedSettingsWait) {
                settingsWaitAsync.cancel()
            }
            transcriptAsync.cancel()
            file.delete()
        }
    }

    // Uses a finished transcript right away; otherwise waits at most 160 ms for it.
    private suspend fun awaitVoiceTranscriptForSend(
        transcriptDeferred: Deferred<ChatVoiceTranscript?>
    ): ChatVoiceTranscript? {
        // A finished deferred that failed gives null through runCatching. An unfinished one gets
        // 160 ms; on timeout, withTimeoutOrNull returns null without cancelling the deferred
        // itself.
        return if (transcriptDeferred.isCompleted) {
            runCatching { transcriptDeferred.await() }.getOrNull()
        } else {
            withTimeoutOrNull(160L) {
                transcriptDeferred.await()
            }
        }
    }

    // Suppresses the currently active reply gate, if there is one.
    private fun suppressActiveReplyGateForDirectSend() {
        // Suppressing also discards a HOLD gate on the server and drops the messages held for it.
        activeReplyGate?.let { gate ->
            suppressReplyGate(gate)
        }
    }

    // Charges for playing a voice message; the user's own messages play from their local file for free.
    suspend fun chargeVoicePlayback(chatId: String, message: Message): VoicePlaybackChargeResponse? {
        if (!message.isCharacterMessage()) {
            val localMediaUrl = message.media_url?.trim().orEmpty()
            return if (localMediaUrl.isNotBlank() && !isMissingLocalFileUri(localMediaUrl)) {
                VoicePlaybackChargeResponse(
                    status = "charged",
                    balance = 0,
                    cost = 0,
                    charged = false,
                    mediaUrl = localMediaUrl,
                    mimeType = message.audioMimeType,
                    audioDurationSeconds = message.audioDurationSeconds
                )
            } else {
                _events.emit(ChatDetailEvent.ShowToast("语音文件已过期，请重新发送"))
                null
            }
        }
        // Character voice messages are charged on the server. An "insufficient_candy" status shows
        // the recharge dialog and returns null.
        return when (val result = messageRepository.chargeVoicePlayback(chatId, message.id)) {
            is Resource.Success -> {
                val data = result.data
                if (data.status.equals("insufficient_candy", ignoreCase = true)) {
                    _events.emit(
                        ChatDetailEvent.ShowCandyInsufficient(
                            balance = data.balance,
                            source = CandyInsufficientSource.VOICE_PLAYBACK
                        )
                    )
                    null
                } else {
                    // The message is patched only when the response carries some media info.
                    if (!data.mediaUrl.isNullOrBlank() || !data.mimeType.isNullOrBlank() ||
                        data.audioDurationSeconds != null
                    ) {
                        updateLocalMessage(message.id) { current ->
                            current.copyWithVoicePlayback(data)
                        }
                    }
                    data
                }
            }
            is Resource.Error -> {
                // A message equal to the generic send-failure text is replaced by a
                // playback-specific fallback.
                val rawMessage = result.message
                    ?.takeIf { it != "发送失败，请稍后重试" }
                    ?: "语音播放失败，请稍后重试"
                if (isCandyInsufficientMessage(rawMessage)) {
                    val balance = fetchCurrentCandyBalance()
                    _events.emit(
                        ChatDetailEvent.ShowCandyInsufficient(
                            balance = balance,
                            source = CandyInsufficientSource.VOICE_PLAYBACK
                        )
                    )
                } else {
                    _events.emit(ChatDetailEvent.ShowToast(rawMessage))
                }
                null
            }
            is Resource.Loading -> null
        }
    }

    // Refunds a voice playback charge; without a playback id only a toast is shown.
    fun refundVoicePlayback(
        chatId: String,
        messageId: String,
        playbackId: String?,
        reason: String = "player_load_failed"
    ) {
        val normalizedPlaybackId = playbackId?.trim().orEmpty()
        if (normalizedPlaybackId.isBlank()) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("语音加载失败，请重试"))
            }
            return
        }
        viewModelScope.launch {
            // The refund outcome is not shown to the user.
            when (messageRepository.refundVoicePlayback(chatId, messageId, normalizedPlaybackId, reason)) {
                is Resource.Success,
                is Resource.Error,
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Accepts or rejects a transfer from the character. Only character messages with status
     * "pending" qualify, and one action per message id can be in progress. The id enters
     * transferActionInFlightIds here; the launched block receives the normalized action, this view
     * model, the chat, the message and the callback.
     */
    fun updateTransferStatus(
        chatId: String,
        message: Message,
        action: String,
        onUpdated: (Message) -> Unit
    ) {
        if (!message.isCharacterMessage()) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("只能处理对方发来的转账"))
            }
            return
        }
        val normalizedAction = action.trim().lowercase()
        if (message.transferStatus() != "pending") {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("当前转账已处理"))
            }
            return
        }
        if (!transferActionInFlightIds.add(message.id)) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("转账处理中，请稍候"))
            }
            return
        }
        viewModelScope.launch {
            ChatDetailViewModelUpdateTransferStatusClosure5(normalizedAction, this@ChatDetailViewModel, chatId, message, onUpdated).invoke(this)
        }
    }

    /**
     * Adds a character-side notice after a blocked user message. Its timestamp is one millisecond
     * after now, so chronological sorting places it after the blocked message created just before
     * it.
     */
    private fun appendLocalInputModerationFallback() {
        val now = OffsetDateTime.now()
        val message = Message(
            id = "local_moderation_${UUID.randomUUID()}",
            sender_type = "character",
            content = SensitiveContentFilter.notice(SensitiveContentScope.OUTPUT),
            created_at = now.plusNanos(1_000_000).toString(),
            content_type = "text",
            extra = mapOf(
                "local_moderation" to true,
                "moderation_scope" to "input"
            )
        )
        // Recorded so refreshes keep showing it, since the server never sees it.
        recordLocalInputModerationMessage(message)
        appendMessage(message, false)
    }

    /**
     * Creates the gate for a new send. A previous gate that was already READY_TO_SHOW moves to
     * readyReplyGateIds and does not count as an interruption; any other previous gate is
     * suppressed and the count rises by one. Example: sends two to six, each arriving while its
     * predecessor still waits, give counts 1 to 5; the sixth reaches 5, gets a DIRECT gate and
     * releases every held message.
     */
    private fun prepareReplyOutputGateForSend(
        localMessageId: String,
        baselineLastCharacterMessageId: String?,
        contentSnapshot: String
    ): ReplyOutputGateContext {
        var interruptCount = 0
        activeReplyGate?.let { previous ->
            if (previous.phase == ReplyOutputGatePhase.READY_TO_SHOW) {
                readyReplyGateIds += previous.gateId
                activeReplyGate = null
                return@let
            }
            suppressReplyGate(previous)
            interruptCount = (previous.interruptCount + 1).coerceAtMost(5)
        }
        // The new context starts with a clean timer state.
        activeReplyGate = null
        cancelReplyGateTimers()
        // After five interruptions in a row, replies are shown directly instead of being held.
        if (interruptCount >= 5) {
            flushDeferredPresentationMessages()
            // The DIRECT gate is not stored in activeReplyGate, so the next send starts counting
            // from zero again.
            return ReplyOutputGateContext(
                UUID.randomUUID().toString(),
                ReplyOutputGateMode.DIRECT,
                interruptCount,
                localMessageId,
                baselineLastCharacterMessageId,
                contentSnapshot,
                ReplyOutputGatePhase.READY_TO_SHOW
            )
        }
        val gate = ReplyOutputGateContext(
            UUID.randomUUID().toString(),
            ReplyOutputGateMode.HOLD,
            interruptCount,
            localMessageId,
            baselineLastCharacterMessageId,
            contentSnapshot,
            ReplyOutputGatePhase.DETECTING
        )
        // Only HOLD gates become active and get a timer.
        activeReplyGate = gate
        ChatLatencyTrace.mark(gate.gateId, "send_started")
        startReplyGateDetectTimer(gate.gateId)
        return gate
    }

    /**
     * Called from onInputActivity. While the gate is not ready yet, it moves to WAITING, records
     * the input time and restarts the timer, which pushes back the moment held replies appear.
     */
    private fun markReplyGateInputActivity() {
        val gate = activeReplyGate ?: return
        if (gate.phase == ReplyOutputGatePhase.READY_TO_SHOW) return
        val now = SystemClock.elapsedRealtime()
        activeReplyGate = gate.copy(
            phase = ReplyOutputGatePhase.WAITING,
            inputDetected = true,
            lastInputAtMs = now
        )
        ChatLatencyTrace.mark(gate.gateId, "input_detected_wait_1500ms")
        startReplyGateWaitTimer(gate.gateId)
    }

    /**
     * Detection uses the same deadline-based timer as waiting.
     */
    private fun startReplyGateDetectTimer(gateId: String) {
        startReplyGateWaitTimer(gateId)
    }

    /**
     * Restarts the timer for one gate. The deadline comes from ReplyPresentationWindow.deadline
     * using the gate's start and last input times. After sleeping, the gate is re-checked and
     * marked READY_TO_SHOW, its result is delivered if present, and held messages are flushed.
     */
    private fun startReplyGateWaitTimer(gateId: String) {
        replyGateWaitJob?.cancel()
        replyGateWaitJob = viewModelScope.launch {
            val gate = activeReplyGate ?: return@launch
            if (gate.gateId != gateId) return@launch
            val deadline = ReplyPresentationWindow.deadline(gate.startedAtMs, gate.lastInputAtMs)
            // A deadline already in the past means no wait.
            kotlinx.coroutines.delay((deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
            // The gate may have been replaced or opened during the sleep; in that case this timer
            // does nothing.
            val latest = activeReplyGate ?: return@launch
            if (latest.gateId != gateId || latest.phase == ReplyOutputGatePhase.READY_TO_SHOW) return@launch
            ChatLatencyTrace.mark(
                gateId,
                if (latest.inputDetected) "ready_after_input_wait" else "ready_without_input"
            )
            activeReplyGate = latest.copy(
                phase = ReplyOutputGatePhase.READY_TO_SHOW
            )
            deliverReplyGateIfReady(gateId)
            flushDeferredPresentationMessages()
        }
    }

    /**
     * Returns true, and stores the message, only for a character message not yet in the timeline
     * while a gate is active and not ready. The caller must then skip showing it.
     */
    private fun shouldDeferPresentation(message: Message): Boolean {
        val gate = activeReplyGate ?: return false
        if (gate.phase == ReplyOutputGatePhase.READY_TO_SHOW) return false
        if (!message.isCharacterMessage()) return false
        if (currentTimelineMessages().any { it.id == message.id }) return false
        deferredPresentationMessages[message.id] = message
        ChatLatencyTrace.mark(message.id, "presentation_deferred")
        return true
    }

    private fun flushDeferredPresentationMessages() {
        val pending = deferredPresentationMessages.values.toList()
        // The map is emptied before enqueueing, so a message that enqueueCharacterMessages defers
        // again is stored afresh rather than lost.
        deferredPresentationMessages.clear()
        enqueueCharacterMessages(pending)
    }

    /**
     * Delivers only once the send result has arrived and the gate is open; HOLD gates are also
     * committed on the server.
     */
    private fun deliverReplyGateIfReady(gateId: String) {
        val gate = activeReplyGate ?: return
        val result = gate.result ?: return
        if (gate.gateId != gateId || gate.phase != ReplyOutputGatePhase.READY_TO_SHOW) return
        finishReplyGate(
            gateId = gateId,
            result = result,
            gate = gate,
            commit = gate.mode == ReplyOutputGateMode.HOLD
        )
    }

    /**
     * Cancels a gate's output. It drops held messages that belong to the gate's result or carry
     * its gate id in extra, marks the gate suppressed for a late result, and discards HOLD gates
     * on the server.
     */
    private fun suppressReplyGate(gate: ReplyOutputGateContext) {
        val suppressedMessageIds = gate.result?.assistantMessages.orEmpty()
            .map { it.id }
            .toSet()
        deferredPresentationMessages.entries.removeAll { (id, message) ->
            id in suppressedMessageIds ||
                (message.extra["reply_output_gate"] as? Map<*, *>)?.get("gate_id") == gate.gateId
        }
        suppressedReplyGateIds += gate.gateId
        if (gate.mode == ReplyOutputGateMode.HOLD) {
            discardReplyGate(gate.gateId)
        }
        if (activeReplyGate?.gateId == gate.gateId) {
            activeReplyGate = null
        }
        cancelReplyGateTimers()
    }

    /**
     * Releases a gate's reply. Without commit, the messages are queued at once. With commit, the
     * reply is first staged in the repository, then queued, then committed on the server; the
     * messages the commit returns are queued again, and matching ids replace queued or shown
     * copies.
     */
    private fun finishReplyGate(
        gateId: String,
        result: SendMessageResult,
        gate: ReplyOutputGateContext?,
        commit: Boolean
    ) {
        ChatLatencyTrace.mark(gateId, "release_reply")
        result.assistantMessages.forEach { assistant ->
            ChatLatencyTrace.link(gateId, assistant.id)
        }
        if (!commit) {
            finishReplyGateAfterStaging(gateId, result, gate, commit = false)
            return
        }

        // Committing needs an open chat; otherwise nothing is released.
        val chatId = currentChatId ?: return
        if (activeReplyGate?.gateId == gateId) {
            activeReplyGate = null
            cancelReplyGateTimers()
        }
        // Stage the gated reply first, then commit it on the server
        viewModelScope.launch {
            when (val staged = messageRepository.stageReplyGateCommit(chatId, gateId, result.assistantMessages)) {
                is Resource.Error -> {
                    _events.emit(
                        ChatDetailEvent.ShowToast(staged.message ?: "回复状态保存失败，请重试")
                    )
                }
                is Resource.Loading -> Unit
                is Resource.Success -> {
                    // Staging succeeded, but the user may have switched chats. In that case
                    // nothing is shown, though the commit still runs.
                    if (currentChatId == chatId) {
                        finishReplyGateAfterStaging(gateId, result, gate, commit = false)
                    }
                    when (val committed = messageRepository.commitReplyOutputGate(chatId, gateId)) {
                        is Resource.Success -> {
                            if (currentChatId == chatId) {
                                enqueueCharacterMessages(committed.data.assistant_messages)
                            }
                        }
                        is Resource.Error,
                        is Resource.Loading -> Unit
                    }
                }
            }
        }
    }

    /**
     * Queues the reply and settles typing. No messages and no "silence" action means the reply may
     * still be coming, so fallback polling starts; otherwise the chat is marked read. Gate
     * bookkeeping for this id is then cleared.
     */
    private fun finishReplyGateAfterStaging(
        gateId: String,
        result: SendMessageResult,
        gate: ReplyOutputGateContext?,
        commit: Boolean
    ) {
        enqueueCharacterMessages(result.assistantMessages)
        if (result.assistantMessages.isEmpty() && !result.action.equals("silence", ignoreCase = true)) {
            _requestTyping.value = false
            startReplyFallback(currentChatId.orEmpty(), gate?.baselineCharacterMessageId)
        } else {
            _requestTyping.value = false
            debouncedMarkRead(currentChatId.orEmpty())
        }
        if (commit) commitReplyGate(gateId)
        val isActiveGate = activeReplyGate?.gateId == gateId
        if (isActiveGate) activeReplyGate = null
        suppressedReplyGateIds.remove(gateId)
        readyReplyGateIds.remove(gateId)
        // A blank id stands for the synthetic DIRECT gate, whose timers are cancelled as well.
        if (isActiveGate || gateId.isBlank()) cancelReplyGateTimers()
    }

    /**
     * Reconciles a send result. The user message replaces the local one, and the assistant
     * messages are handled by gate state: a pending turn starts recovery; a suppressed gate
     * discards the reply; a gate that became ready before its result shows and commits; the active
     * gate stores the result and delivers when open; an unknown gate falls back to polling; DIRECT
     * or no gate shows the reply at once.
     */
    private fun handleSendMessageResult(
        chatId: String,
        localMessageId: String,
        baselineCharacterMessageId: String?,
        result: SendMessageResult,
        replyGate: ReplyOutputGateContext?
    ) {
        if (currentChatId != chatId) return
        val gate = replyGate
        // Deleted ids are re-read because the user may have deleted the message during the
        // request.
        locallyDeletedMessageIds = messageRepository.locallyDeletedMessageIds(chatId)
        // Assistant messages are not passed here; they go through the gate logic below.
        mergeSendResult(localMessageId, result.userMessage, emptyList())

        // A pending turn means the reply isn't ready yet; polling takes over and commits a HOLD
        // gate along the way.
        if (result.turnStatus.equals("pending", ignoreCase = true)) {
            startAmbiguousTurnRecovery(
                chatId = chatId,
                baselineCharacterMessageId = baselineCharacterMessageId,
                replyOutputGateId = gate?.takeIf { it.mode == ReplyOutputGateMode.HOLD }?.gateId
            )
            return
        }

        if (gate != null && gate.mode != ReplyOutputGateMode.DIRECT) {
            if (suppressedReplyGateIds.contains(gate.gateId)) {
                result.assistantMessages.forEach { deferredPresentationMessages.remove(it.id) }
                discardReplyGate(gate.gateId)
                suppressedReplyGateIds.remove(gate.gateId)
                return
            }

            if (readyReplyGateIds.contains(gate.gateId)) {
                readyReplyGateIds.remove(gate.gateId)
                finishReplyGate(gate.gateId, result, gate, commit = true)
                return
            }

            val active = activeReplyGate
            if (active?.gateId == gate.gateId) {
                activeReplyGate = active.copy(result = result)
                if (active.phase == ReplyOutputGatePhase.READY_TO_SHOW) {
                    deliverReplyGateIfReady(gate.gateId)
                }
                return
            }

            // The gate is neither active nor known, for example after a chat switch cleared it, so
            // the reply is fetched by polling instead.
            startReplyFallback(chatId, baselineCharacterMessageId)
            return
        }

        // A synthetic DIRECT gate with a blank id carries the baseline into fallback polling when
        // no replies came back.
        finishReplyGate(replyGate?.gateId.orEmpty(), result, replyGate ?: ReplyOutputGateContext(
            gateId = "",
            mode = ReplyOutputGateMode.DIRECT,
            interruptCount = 0,
            localMessageId = localMessageId,
            baselineCharacterMessageId = baselineCharacterMessageId,
            content = "",
            phase = ReplyOutputGatePhase.READY_TO_SHOW
        ), commit = false)
    }

    /**
     * Commits a gate on the server and queues whatever messages the commit returns; failures are
     * silent.
     */
    private fun commitReplyGate(gateId: String) {
        val chatId = currentChatId ?: return
        viewModelScope.launch {
            when (val resource = messageRepository.commitReplyOutputGate(chatId, gateId)) {
                is Resource.Success -> enqueueCharacterMessages(resource.data.assistant_messages)
                is Resource.Error,
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Tells the server to drop a held reply; ignored when no chat is open.
     */
    private fun discardReplyGate(gateId: String) {
        val chatId = currentChatId ?: return
        viewModelScope.launch {
            messageRepository.discardReplyOutputGate(chatId, gateId)
        }
    }

    private fun cancelReplyGateTimers() {
        replyGateDetectJob?.cancel()
        replyGateDetectJob = null
        replyGateWaitJob?.cancel()
        replyGateWaitJob = null
    }

    /**
     * Resets all gate bookkeeping; used on chat switch and in onCleared.
     */
    private fun clearReplyGateState() {
        activeReplyGate = null
        deferredPresentationMessages.clear()
        suppressedReplyGateIds.clear()
        readyReplyGateIds.clear()
        cancelReplyGateTimers()
    }

    fun onLockedImageClicked(message: Message) {
        val chatId = currentChatId ?: return
        requestImageAccess(
            chatId = chatId,
            message = message,
            selectedMode = null,
            suppressDialogs = false
        )
    }

    fun chooseImageViewMode(
        messageId: String,
        selectedMode: String
    ) {
        val chatId = currentChatId ?: return
        // The message must still be in the timeline for the chosen mode to be applied.
        val message = (_uiState.value as? UiState.Success)?.data
            ?.firstOrNull { it.id == messageId }
            ?: return
        requestImageAccess(
            chatId = chatId,
            message = message,
            selectedMode = selectedMode,
            suppressDialogs = false
        )
    }

    fun collapseInnerOS(messageId: String) {
        if (messageId.isBlank()) return
        _collapsedInnerOSMessageIds.update { ids -> ids + messageId }
    }

    fun expandInnerOS(messageId: String) {
        if (messageId.isBlank()) return
        _collapsedInnerOSMessageIds.update { ids -> ids - messageId }
    }

    /**
     * Loads recharge packages for the quick sheet. It is blocked in youth mode and ignored while a
     * load is running. The package list is emptied while loading and left empty on failure.
     */
    fun loadQuickCandyPackages() {
        if (youthModeStore.isEnabledNow()) {
            emitYouthModeRestrictedToast()
            return
        }
        if (_quickCandyRecharge.value.isLoading) return
        viewModelScope.launch {
            _quickCandyRecharge.update {
                it.copy(isLoading = true, packages = emptyList(), selectedPackageId = null)
            }
            when (val packages = candyRepository.getPackages()) {
                is Resource.Success -> {
                    val packageData = packages.data
                    _quickCandyRecharge.update {
                        val packageIds = packageData.packages.map { item -> item.packageId }.toSet()
                        it.copy(
                            isLoading = false,
                            balance = packageData.balance,
                            isFirstRecharge = packageData.isFirstRecharge,
                            packages = packageData.packages,
                            // Keep the current selection while it is still offered, else take the first package
                            selectedPackageId = it.selectedPackageId
                                ?.takeIf { selected -> selected in packageIds }
                                ?: packageData.packages.firstOrNull()?.packageId,
                        )
                    }
                }
                is Resource.Error -> {
                    _quickCandyRecharge.update {
                        it.copy(isLoading = false)
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun selectQuickCandyPackage(packageId: String) {
        _quickCandyRecharge.update {
            it.copy(selectedPackageId = packageId)
        }
    }

    fun setQuickCandyAnalyticsSource(source: String) {
        _quickCandyRecharge.update {
            it.copy(analyticsSource = AnalyticsSources.normalize(source))
        }
    }

    /**
     * Creates a recharge order for the selected package. It is blocked in youth mode, ignored
     * while purchasing or awaiting confirmation, and rejected when the loaded list doesn't contain
     * the selection. On success it stores the pay params for the UI and marks the order as
     * awaiting confirmation.
     */
    fun purchaseQuickCandy() {
        if (youthModeStore.isEnabledNow()) {
            _quickCandyRecharge.update {
                it.copy(errorMessage = "青少年模式下暂不支持充值、付费解锁或外部聊天")
            }
            return
        }
        val state = _quickCandyRecharge.value
        if (state.isPurchasing || state.awaitingPaymentConfirmation) return
        val packageId = state.selectedPackageId ?: return
        val pkg = selectedQuickCandyPackage(packageId)
        if (pkg == null) {
            _quickCandyRecharge.update { it.copy(errorMessage = "套餐加载中，请稍后重试") }
            return
        }
        analyticsTracker.track(
            "candy_pay_click",
            quickCandyParams(pkg) + mapOf("button_name" to "buy_now")
        )
        viewModelScope.launch {
            _quickCandyRecharge.update {
                it.copy(isPurchasing = true, errorMessage = null, purchasingPackageId = packageId)
            }
            when (val order = candyRepository.createOrder(packageId)) {
                is Resource.Success -> {
                    val orderData = order.data
                    // An order without pay params counts as a failure even though the request
                    // succeeded.
                    if (orderData.payParams.isNullOrBlank()) {
                        trackQuickCandyPayFail(pkg, "支付参数为空")
                        _quickCandyRecharge.update {
                            it.copy(
                                isPurchasing = false,
                                awaitingPaymentConfirmation = false,
                                errorMessage = "创建订单失败",
                                purchasingPackageId = null,
                            )
                        }
                    } else {
                        // orderPayParams is a one-shot signal for the UI. orderId and the
                        // awaiting flag stay set after it is consumed.
                        _quickCandyRecharge.update {
                            it.copy(
                                isPurchasing = false,
                                orderPayParams = orderData.payParams,
                                orderId = orderData.orderId,
                                awaitingPaymentConfirmation = true,
                                purchasingPackageId = packageId,
                            )
                        }
                    }
                }
                is Resource.Error -> {
                    trackQuickCandyPayFail(pkg, order.message ?: "创建订单失败")
                    _quickCandyRecharge.update {
                        it.copy(
                            isPurchasing = false,
                            awaitingPaymentConfirmation = false,
                            errorMessage = order.message ?: "创建订单失败",
                            purchasingPackageId = null,
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun onQuickCandyPayParamsConsumed() {
        _quickCandyRecharge.update {
            it.copy(orderPayParams = null)
        }
    }

    /**
     * Polls a created order. On "paid" it stores the new balance, flags success and retries a
     * pending inner-monologue unlock. The package used for analytics is resolved once, before
     * polling. Errors and other statuses keep polling; after the last attempt, the order id is
     * cleared and a timeout is reported.
     */
    fun pollQuickCandyOrderStatus() {
        val state = _quickCandyRecharge.value
        val orderId = state.orderId ?: return
        val pkg = selectedQuickCandyPackage(state.purchasingPackageId ?: state.selectedPackageId)
        viewModelScope.launch {
            // Check the order up to 10 times, 2 seconds apart, before reporting a timeout.
            repeat(10) {
                delay(2_000)
                when (val result = candyRepository.getOrderStatus(orderId)) {
                    is Resource.Success -> {
                        val orderStatus = result.data
                        if (orderStatus.status == "paid") {
                            analyticsTracker.track(
                                "candy_pay_success",
                                quickCandyParams(pkg) + mapOf("pay_type" to "alipay", "result" to "success")
                            )
                            _quickCandyRecharge.update {
                                it.copy(
                                    balance = orderStatus.newBalance,
                                    awaitingPaymentConfirmation = false,
                                    purchaseSuccess = true
                                )
                            }
                            // The pending unlock is cleared before the retry, so it runs only
                            // once.
                            pendingInnerOSUnlockAfterRecharge?.let { (messageId, cost) ->
                                pendingInnerOSUnlockAfterRecharge = null
                                unlockInnerOS(messageId, cost)
                            }
                            return@launch
                        }
                    }
                    else -> Unit
                }
            }
            _quickCandyRecharge.update {
                it.copy(
                    awaitingPaymentConfirmation = false,
                    errorMessage = "支付结果确认超时，请稍后查看",
                    orderId = null
                )
            }
            analyticsTracker.track(
                "candy_pay_fail",
                quickCandyParams(pkg) + mapOf(
                    "pay_type" to "alipay",
                    "result" to "timeout",
                    "fail_reason" to "支付结果确认超时"
                )
            )
        }
    }

    /**
     * Keeps the package selection but ends confirmation and forgets the order.
     */
    fun onQuickCandyPaymentCancelledOrFailed() {
        _quickCandyRecharge.update {
            it.copy(
                awaitingPaymentConfirmation = false,
                orderId = null
            )
        }
    }

    /**
     * With no package given, the selected package supplies the analytics fields.
     */
    fun trackQuickCandyPayStart(pkg: CandyPackage?) {
        analyticsTracker.track(
            "candy_pay_start",
            quickCandyParams(pkg ?: selectedQuickCandyPackage()) + mapOf("pay_type" to "alipay")
        )
    }

    fun trackQuickCandyPayCancel(pkg: CandyPackage?, reason: String? = null) {
        analyticsTracker.track(
            "candy_pay_cancel",
            quickCandyParams(pkg ?: selectedQuickCandyPackage()) + mapOf(
                "pay_type" to "alipay",
                "result" to "cancel",
                "fail_reason" to reason
            )
        )
    }

    fun trackQuickCandyPayFail(pkg: CandyPackage?, reason: String? = null) {
        analyticsTracker.track(
            "candy_pay_fail",
            quickCandyParams(pkg ?: selectedQuickCandyPackage()) + mapOf(
                "pay_type" to "alipay",
                "result" to "fail",
                "fail_reason" to reason
            )
        )
    }

    /**
     * Returns a guide only when the interaction state reports the daily quota reached. It tries
     * cached VIP plans first, then a non-forced fetch, and takes the first guide of the membership
     * center. Any missing piece gives null.
     */
    private suspend fun resolveDailyQuotaMembershipGuide(
        interactionState: ChatInteractionState?
    ): MembershipGuideConfiguration? {
        if (interactionState == null || !interactionState.reachesDailyQuota()) return null
        val plans = when (val cached = vipRepository.getCachedPlans()) {
            null -> (vipRepository.getPlans(forceRefresh = false) as? Resource.Success)?.data
            else -> cached
        }
        return plans?.membershipCenter?.guides?.firstOrNull()
    }

    fun trackMembershipGuidePopupShow(source: CandyInsufficientSource) {
        analyticsTracker.track(
            "membership_guide_popup_show",
            membershipGuideParams(source) + mapOf("action" to "show")
        )
    }

    fun trackMembershipGuidePopupClick(source: CandyInsufficientSource, buttonName: String) {
        analyticsTracker.track(
            "membership_guide_popup_click",
            membershipGuideParams(source) + mapOf("button_name" to buttonName)
        )
    }

    /**
     * Polls only for an order that is still awaiting confirmation, has an id and has not already
     * succeeded.
     */
    fun confirmQuickCandyPendingOrderIfNeeded() {
        val state = _quickCandyRecharge.value
        if (state.awaitingPaymentConfirmation &&
            !state.orderId.isNullOrBlank() &&
            !state.purchaseSuccess
        ) {
            pollQuickCandyOrderStatus()
        }
    }

    /**
     * Resets the success state, then reloads the packages.
     */
    fun clearQuickCandyPurchaseSuccess() {
        _quickCandyRecharge.update {
            it.copy(
                awaitingPaymentConfirmation = false,
                purchaseSuccess = false,
                orderId = null
            )
        }
        loadQuickCandyPackages()
    }

    fun clearQuickCandyError() {
        _quickCandyRecharge.update { it.copy(errorMessage = null) }
    }

    /**
     * Opens a message's inner monologue. Already resolved, or unlocked with text: only expand.
     * On-demand entry available: generate it, using the preceding user message as context.
     * Otherwise: a paid unlock for at least 1 candy. A candy shortage records the request for
     * retry after recharge. Each message id can have one request at a time, and youth mode blocks
     * the whole action.
     */
    fun unlockInnerOS(messageId: String, cost: Int) {
        if (youthModeStore.isEnabledNow()) {
            emitYouthModeRestrictedToast()
            return
        }
        val chatId = currentChatId ?: return
        val messages = (_uiState.value as? UiState.Success<List<Message>>)
            ?.data
            ?: return
        val index = messages.indexOfFirst { it.id == messageId }
        if (index < 0) return
        val message = messages[index]

        if (message.isInnerOSOnDemandResolved()) {
            expandInnerOS(messageId)
            return
        }
        if (message.isInnerOSOnDemandEntryAvailable()) {
            // One request per message id; a second tap while it runs is ignored.
            if (!inFlightInnerOSUnlockIds.add(messageId)) return
            _innerOSUnlockLoadingIds.update { it + messageId }
            // 该消息之前最近一条用户消息，作为生成内心OS的上下文
            val currentUserMessage = messages
                .take(index)
                .lastOrNull { it.sender_type.equals("user", ignoreCase = true) }
                ?.content
                ?.trim()
                ?.takeIf { it.isNotBlank() }
            viewModelScope.launch {
                try {
                    when (
                        val generateRes = messageRepository.generateInnerOS(
                            chatId,
                            messageId,
                            currentUserMessage,
                            message.content
                        )
                    ) {
                        is Resource.Success -> {
                            val payload = generateRes.data
                            // The status is trimmed and compared in lower case.
                            when (payload.status.trim().lowercase(Locale.ROOT)) {
                                "insufficient_candy", "candy_insufficient" -> {
                                    // The server's cost wins; otherwise the requested cost is
                                    // used, with a minimum of 1.
                                    pendingInnerOSUnlockAfterRecharge = messageId to (payload.cost ?: cost.coerceAtLeast(1))
                                    // The balance from the response is preferred; a fresh fetch
                                    // fills in when it is missing.
                                    val insufficientBalance = payload.balance ?: fetchCurrentCandyBalance()
                                    _events.emit(
                                        ChatDetailEvent.ShowCandyInsufficient(
                                            balance = insufficientBalance,
                                            source = CandyInsufficientSource.INNER_OS_UNLOCK
                                        )
                                    )
                                }
                                "fallback" -> {
                                    val toast = payload.fallbackText?.trim()?.takeIf { it.isNotBlank() }
                                        ?: "内心OS生成失败，请稍后重试"
                                    _events.emit(ChatDetailEvent.ShowToast(toast))
                                }
                                else -> {
                                    updateInnerOSGeneratedMessage(messageId, payload)
                                    expandInnerOS(messageId)
                                }
                            }
                        }
                        is Resource.Error -> {
                            val raw = generateRes.message.orEmpty()
                            if (isCandyInsufficientMessage(raw)) {
                                pendingInnerOSUnlockAfterRecharge = messageId to cost.coerceAtLeast(1)
                                val balance = fetchCurrentCandyBalance()
                                _events.emit(
                                    ChatDetailEvent.ShowCandyInsufficient(
                                        balance = balance,
                                        source = CandyInsufficientSource.INNER_OS_UNLOCK
                                    )
                                )
                            } else {
                                // "not found" or 404 becomes a "nothing to view" text; other
                                // server text is shown unchanged.
                                val normalized = when {
                                    raw.contains("not found", ignoreCase = true) || raw.contains("404") ->
                                        "这轮暂时没有可查看的内心OS"
                                    raw.isNotBlank() -> raw
                                    else -> "内心OS生成失败，请稍后重试"
                                }
                                _events.emit(ChatDetailEvent.ShowToast(normalized))
                            }
                        }
                        is Resource.Loading -> Unit
                    }
                } finally {
                    // Cleared in finally, so a failed or cancelled request doesn't leave the
                    // message locked.
                    inFlightInnerOSUnlockIds.remove(messageId)
                    _innerOSUnlockLoadingIds.update { it - messageId }
                }
            }
            return
        }
        if (message.isInnerMonologueUnlocked() && message.innerMonologueText().isNotBlank()) {
            expandInnerOS(messageId)
            return
        }
        if (!inFlightInnerOSUnlockIds.add(messageId)) return
        _innerOSUnlockLoadingIds.update { it + messageId }
        viewModelScope.launch {
            try {
                when (
                    val res = messageRepository.unlockInnerOS(
                        chatId,
                        messageId,
                        cost.coerceAtLeast(1)
                    )
                ) {
                    is Resource.Success -> {
                        val data = res.data
                        val status = data.status.lowercase(Locale.ROOT)
                        if (status == "insufficient_candy" || status == "candy_insufficient") {
                            pendingInnerOSUnlockAfterRecharge = messageId to cost.coerceAtLeast(1)
                            val balance = data.balance ?: fetchCurrentCandyBalance()
                            _events.emit(
                                ChatDetailEvent.ShowCandyInsufficient(
                                    balance = balance,
                                    source = CandyInsufficientSource.INNER_OS_UNLOCK
                                )
                            )
                        } else {
                            // Counts as unlocked if the flag is set or the returned message
                            // reports itself unlocked; otherwise nothing changes and a toast says
                            // there is nothing to view.
                            val unlocked = data.isUnlocked ||
                                data.message?.let { it.isInnerMonologueUnlocked() } == true
                            if (!unlocked) {
                                _events.emit(ChatDetailEvent.ShowToast("这轮暂时没有可查看的内心OS"))
                            } else {
                                updateInnerOSMessage(messageId, data)
                                expandInnerOS(messageId)
                            }
                        }
                    }
                    is Resource.Error -> {
                        handleInnerOSError(res.message, messageId, cost.coerceAtLeast(1))
                    }
                    is Resource.Loading -> Unit
                }
            } finally {
                inFlightInnerOSUnlockIds.remove(messageId)
                _innerOSUnlockLoadingIds.update { it - messageId }
            }
        }
    }

  fun updateComposerText(text: String) {
    currentComposerText = text
  }

  /**
   * Each activity both delays held replies through the gate and sends a typing signal; without an
   * open chat, only the gate part runs.
   */
  fun onInputActivity(text: String? = null) {
    if (text != null) {
      currentComposerText = text
    }
    markReplyGateInputActivity()
    val chatId = currentChatId ?: return
    webSocketManager.sendTyping(chatId)
  }

  /**
   * Shows or replaces one message. Deleted ids, gate-held character messages and messages that
   * should not render are skipped. An existing id is replaced in place; otherwise the message is
   * added and the list re-sorted. A new character message triggers the incoming cue, and image
   * auto-access and voice media polling are scheduled.
   */
  internal fun appendMessage(message: Message, markRead: Boolean = true) {
    if (isLocallyDeletedMessage(message.id)) return
    // Deferral is checked on the raw message, before normalization and filtering.
    if (shouldDeferPresentation(message)) return
    val normalized = SensitiveContentFilter.filteredOutputMessage(
        appContext,
        message.normalizedForChatUi(),
    )
    // Checked again, this time on the normalized message's id.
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
    // Re-sorting keeps the timeline chronological even when an older message arrives late.
    _uiState.update { UiState.Success(sortedDistinctTimeline(nextMessages)) }
    recordLocalInputModerationMessage(normalized)
    // 收消息 cue：仅在新增角色消息时触发，替换不触发。
    if (existingIndex < 0 && normalized.isCharacterMessage()) {
      maybeEmitIncomingCue()
    }
    if (normalized.isCharacterMessage() &&
        normalized.content_type.equals("voice", ignoreCase = true)
    ) {
      val voiceTtsStatus = stringValue(normalized.extra, "voice_tts_status")
      val logId = voiceChainLogId(normalized.id)
      logVoiceSendChain(
        "render voice message=$logId hasMedia=${!normalized.media_url.isNullOrBlank()} status=$voiceTtsStatus",
      )
    }
    // Marking read is debounced, so a burst of appends produces one request.
    if (markRead) {
      debouncedMarkRead(currentChatId.orEmpty())
    }
    maybeAutoAccessImage(normalized)
    maybeScheduleVoicePlaybackMediaRefresh(normalized)
  }

  /** 4 秒内最多触发一次收消息 cue。 */
  private fun maybeEmitIncomingCue() {
    val now = System.currentTimeMillis()
    // Example: cues at 0 s and 3 s collapse into one; a cue at 5 s plays, since 5 s is past the 4
    // s window that began at 0 s.
    if (now - lastIncomingCueAt < 4_000L) return
    lastIncomingCueAt = now
    viewModelScope.launch {
      _events.emit(ChatDetailEvent.PerformIncomingMessageCue)
    }
  }

  /**
   * Fetches the profile only when no avatar is known; a success also updates the shared user
   * provider.
   */
  private fun fetchUserAvatarIfNeeded() {
    if (!_userAvatarUrl.value.isNullOrBlank()) return
    viewModelScope.launch {
      val result = userRepository.fetchProfile()
      if (result is Resource.Success) {
        currentUserProvider.update(result.data)
        _userAvatarUrl.value = result.data.avatarUrl
      }
    }
  }

  /**
   * Cancels jobs, clears gate state and leaves the chat session; the network callback is
   * unregistered only if it was registered.
   */
  override fun onCleared() {
    super.onCleared()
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

  /**
   * Prefers the live user's uid and falls back to the cached auth user. The result is blank when
   * neither is known, and a blank id turns off per-user sticker caching.
   */
  private fun stickerCacheUserId(): String {
    return currentUserProvider.currentUser.value?.uid?.trim().orEmpty()
      .ifBlank { authTokenStore.getCurrentCachedUser()?.uid?.trim().orEmpty() }
  }

  /**
   * Collects realtime events for the whole life of the view model; cancelled in onCleared.
   */
  private fun observeRealtimeEvents() {
    wsJob?.cancel()
    wsJob = viewModelScope.launch {
      webSocketManager.events.collect(ChatDetailViewModelObserveRealtimeEventsClosure1x1(this@ChatDetailViewModel))
    }
  }

  fun consumeCrisisSupportAlert(triggerId: String) {
    if (_crisisSupportAlert.value?.first == triggerId) {
      _crisisSupportAlert.value = null
    }
  }

  /**
   * Remote typing stops are deferred while the dequeue job is active, so the indicator stays on
   * until the last queued reply has been shown.
   */
  internal fun handleRemoteTyping(isTyping: Boolean) {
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

  /**
   * Single-message entry point, used by realtime handling; the same rules apply as for the list
   * version.
   */
  internal fun enqueueCharacterMessage(message: Message) {
    enqueueCharacterMessages(listOf(message))
  }

  /**
   * Adds character messages to the display queue. Deleted, unrenderable and gate-held messages are
   * skipped. A message already in the timeline is replaced there at once; one already queued is
   * replaced in the queue. The queue is then re-sorted chronologically, and the dequeue loop
   * starts if it isn't running.
   */
  private fun enqueueCharacterMessages(messages: List<Message>) {
    synchronized(messageQueue) {
      messages.forEach { message ->
        val normalized = message.normalizedForChatUi()
        if (isLocallyDeletedMessage(normalized.id)) return@forEach
        if (!normalized.shouldRender()) return@forEach
        if (shouldDeferPresentation(normalized)) return@forEach
        // A message already on screen is updated in place instead of being queued again.
        if (currentTimelineMessages().any { it.id == normalized.id }) {
          appendMessage(normalized)
          return@forEach
        }
        val existingIndex = messageQueue.indexOfFirst { it.id == normalized.id }
        if (existingIndex >= 0) {
          messageQueue[existingIndex] = normalized
        } else {
          messageQueue.add(normalized)
        }
      }
      // Re-sorting lets a late, older message move ahead of newer queued ones.
      val sorted = TimelineSortUtils.sortMessagesChronologically(messageQueue.toList())
      messageQueue.clear()
      messageQueue.addAll(sorted)
    }
    if (queueJob?.isActive != true && messageQueue.isNotEmpty()) {
      startDequeue()
    }
  }

  /**
   * Shows queued messages one at a time. Example: three queued replies appear at about 0 s, 1 s
   * and 2 s. At 3 s the queue is empty, the queue typing flag and any deferred remote typing are
   * cleared, and the loop ends.
   */
  private fun startDequeue() {
    queueJob = viewModelScope.launch {
      // 逐条出队：poll → appendMessage → 置 queueTyping(true) → 延迟 1 秒，直到队列为空
      _queueTyping.value = false
      while (true) {
        val msg = synchronized(messageQueue) {
          if (messageQueue.isEmpty()) {
            _queueTyping.value = false
            // 队列已空，执行延后的远端键入取消
            if (deferredRemoteTypingStop) {
              deferredRemoteTypingStop = false
              _remoteTyping.value = false
            }
            return@launch
          }
          // Polling inside the lock keeps the empty check and the removal atomic with respect to
          // enqueueing.
          messageQueue.poll()
        }
        if (msg == null) {
          _queueTyping.value = false
          return@launch
        }
        _queueTyping.value = false
        ChatLatencyTrace.mark(msg.id, "queue_display")
        // appendMessage runs with the default markRead, so each shown reply schedules a read mark.
        appendMessage(msg)
        val hasMore = synchronized(messageQueue) { !messageQueue.isEmpty() }
        _queueTyping.value = hasMore
        _queueTyping.value = true
        delay(1_000)
      }
    }
  }

    /**
     * Applies the server's acknowledgement of a user message. If any of the three ids was deleted
     * locally, all three are hidden and removed. Otherwise the server message replaces the
     * matching local message, or is inserted in order when none matches.
     */
    internal fun handleUserMessageAck(clientMessageId: String, serverMessage: Message) {
        val localId = "local_$clientMessageId"
        currentChatId?.let { chatId ->
            if (
                isLocallyDeletedMessage(localId) ||
                isLocallyDeletedMessage(clientMessageId) ||
                isLocallyDeletedMessage(serverMessage.id)
            ) {
                markMessagesLocallyDeleted(chatId, setOf(localId, clientMessageId, serverMessage.id))
                removeMessagesFromTimeline(setOf(localId, clientMessageId, serverMessage.id))
                syncChatListPreviewAfterLocalDelete()
                return
            }
        }
        val currentMessages = currentTimelineMessages()
        // Prefer the exact local id, then the client id, then an optimistic user message with the same content.
        val targetLocalId = currentMessages.firstOrNull { it.id == localId }?.id
            ?: currentMessages.firstOrNull { it.id == clientMessageId }?.id
            ?: currentMessages.firstOrNull {
                it.id.startsWith("local_") &&
                    it.sender_type.equals("user", ignoreCase = true) &&
                    it.content == serverMessage.content
            }?.id
            ?: localId

        // The fallback localId may not exist in the timeline; replaceMessage then inserts the
        // server message at its sorted position.
        replaceMessage(targetLocalId, serverMessage)
    }

    /**
     * Waits 350 ms, then marks read against the timeline as it is at that moment. Each call
     * cancels the previous wait, so only the last call of a burst runs.
     */
    private fun debouncedMarkRead(chatId: String) {
        markReadJob?.cancel()
        markReadJob = viewModelScope.launch {
            delay(350L)
            val successState = _uiState.value as? UiState.Success ?: return@launch
            markReadIfPossible(chatId, successState.data)
        }
    }

    /**
     * Refresh requests from elsewhere in the app are honored only for the open chat, and they show
     * a loading state when the timeline is not yet Success.
     */
    private fun observeRefreshRequests() {
        viewModelScope.launch {
            chatRefreshCoordinator.detailRefreshRequests.collect { chatId ->
                if (currentChatId != chatId) {
                    return@collect
                }
                refreshMessages(chatId = chatId, showLoading = true)
            }
        }
    }

    /**
     * Reloads the newest page and merges it into the timeline. It returns true only when a page
     * for the still-current chat was applied. The network is the source when the timeline is empty
     * or forceRemoteRefresh is set; otherwise the cache is. With showLoading false, new character
     * messages at the tail go through the display queue.
     */
    internal suspend fun refreshMessages(
        chatId: String,
        showLoading: Boolean,
        forceRemoteRefresh: Boolean = false
    ): Boolean {
        if (currentChatId != chatId) {
            return false
        }
        // Loading replaces only a non-Success state; an existing timeline stays visible during the
        // refresh.
        if (showLoading && _uiState.value !is UiState.Success) {
            _uiState.update { UiState.Loading }
        }
        return when (
            val result = if (currentTimelineMessages().isEmpty() || forceRemoteRefresh) {
                messageRepository.fetchMessages(chatId = chatId, beforeId = null, pageSize = 20)
            } else {
                messageRepository.fetchCachedMessages(chatId = chatId, beforeId = null, pageSize = 20)
            }
        ) {
            is Resource.Loading -> {
                if (currentChatId != chatId) {
                    return false
                }
                if (showLoading && _uiState.value !is UiState.Success) {
                    _uiState.update { UiState.Loading }
                }
                false
            }

            is Resource.Success -> {
                if (currentChatId != chatId) {
                    return false
                }
                // Fetched messages are normalized, filtered, deduplicated and sorted, and then the
                // client-only messages (optimistic sends, local summaries, moderation notices) are
                // added back.
                var renderedMessages = result.data.items
                    .map { it.normalizedForChatUi() }
                    .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
                    .filter { it.shouldRender() }
                    .filterNot { isLocallyDeletedMessage(it.id) }
                    .let(::sortedDistinctTimeline)
                    .let(::mergeFetchedMessagesWithOptimisticUserMessages)
                val cachedMessages = currentTimelineMessages()
                // ChatHistoryMessageMerger combines the fetched page with the current timeline, so
                // messages outside the page are kept.
                if (cachedMessages.isNotEmpty()) {
                    renderedMessages = sortedDistinctTimeline(
                        ChatHistoryMessageMerger.merge(
                            fetched = renderedMessages,
                            current = cachedMessages
                        )
                    )
                }
                _hasMore.value = result.data.hasMore
                // The cursor is taken from the page only when it is unset or no longer in the
                // merged list; otherwise paging keeps its position.
                if (beforeMessageId.isNullOrBlank() || renderedMessages.none { it.id == beforeMessageId }) {
                    beforeMessageId = result.data.oldestFetchedMessageId
                }
                renderFetchedMessagesWithQueuedTail(
                    messages = renderedMessages,
                    queueTail = !showLoading
                )
                // Each voice message that still has no media may start its readiness poll.
                renderedMessages.forEach(::maybeScheduleVoicePlaybackMediaRefresh)
                debouncedMarkRead(chatId)
                true
            }

            is Resource.Error -> {
                if (currentChatId != chatId) {
                    return false
                }
                // A background refresh failure keeps an existing timeline. The error state
                // replaces it only with showLoading, or when nothing was shown yet.
                if (showLoading || _uiState.value !is UiState.Success) {
                    _uiState.update {
                        UiState.Error(result.throwable, result.message)
                    }
                }
                false
            }
        }
    }

    /**
     * Shows the newest cached page, merged with the current timeline. It returns false on errors
     * or when nothing renderable is cached. Tail queuing applies only when a timeline was already
     * visible, so the first cached render appears at once.
     */
    private suspend fun restoreCachedMessagesIfNeeded(chatId: String): Boolean {
        return when (val cachedResult = messageRepository.fetchCachedMessages(chatId, pageSize = 20)) {
            is Resource.Success -> {
                if (currentChatId != chatId) {
                    return false
                }
                val renderedMessages = cachedResult.data.items
                    .map { it.normalizedForChatUi() }
                    .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
                    .filter { it.shouldRender() }
                    .filterNot { isLocallyDeletedMessage(it.id) }
                    .let(::sortedDistinctTimeline)
                if (renderedMessages.isEmpty()) {
                    false
                } else {
                    // Moderation messages found in the cache are recorded, so later fetches keep
                    // them.
                    captureLocalInputModerationMessages(renderedMessages)
                    _hasMore.value = cachedResult.data.hasMore
                    beforeMessageId = cachedResult.data.oldestFetchedMessageId
                    renderFetchedMessagesWithQueuedTail(
                        messages = sortedDistinctTimeline(
                            ChatHistoryMessageMerger.merge(
                                fetched = renderedMessages,
                                current = currentTimelineMessages()
                            )
                        ),
                        queueTail = currentTimelineMessages().isNotEmpty()
                    )
                    renderedMessages.forEach(::maybeScheduleVoicePlaybackMediaRefresh)
                    true
                }
            }

            is Resource.Error,
            is Resource.Loading -> false
        }
    }

    /**
     * Synchronously shows the repository's in-memory first page, replacing the timeline without
     * merging. It returns false when there is no snapshot or nothing in it is renderable.
     */
    private fun applyFirstScreenMemorySnapshot(chatId: String): Boolean {
        val snapshot = messageRepository.firstScreenMemorySnapshot(chatId) ?: return false
        val renderedMessages = snapshot.items
            .map { it.normalizedForChatUi() }
            .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
            .filter { it.shouldRender() }
            .filterNot { isLocallyDeletedMessage(it.id) }
            .let(::sortedDistinctTimeline)
        if (renderedMessages.isEmpty()) {
            return false
        }

        captureLocalInputModerationMessages(renderedMessages)
        _hasMore.value = snapshot.hasMore
        beforeMessageId = snapshot.oldestFetchedMessageId
        _uiState.update { UiState.Success(renderedMessages) }
        renderedMessages.forEach(::maybeScheduleVoicePlaybackMediaRefresh)
        return true
    }

    /**
     * Marks the chat read up to the newest character message. The chat must be current and active
     * in the session, and a boundary already marked or already in flight is skipped. Messages are
     * flagged read locally before the request; on success, the chat list's unread count is set to
     * 0.
     */
    private fun markReadIfPossible(chatId: String, messages: List<Message>) {
        if (chatId.isBlank() || currentChatId != chatId || activeChatSession.activeChatId.value != chatId) return
        val latestCharacterMessageId = messages.lastOrNull { it.isCharacterMessage() }?.id ?: return
        // Example: boundary c5 was marked earlier. A new reply c6 moves the boundary and sends a
        // request, while another refresh with c5 still newest does nothing.
        if (lastMarkedReadBoundaryByChat[chatId] == latestCharacterMessageId) return
        if (markReadInFlightBoundaryByChat[chatId] == latestCharacterMessageId) return

        markReadInFlightBoundaryByChat[chatId] = latestCharacterMessageId
        markLocalMessagesReadThrough(latestCharacterMessageId)
        viewModelScope.launch {
            try {
                when (chatRepository.markRead(chatId, latestCharacterMessageId)) {
                    is Resource.Success -> {
                        lastMarkedReadBoundaryByChat[chatId] = latestCharacterMessageId
                        chatSourceStore.updateChat(chatId) { chat ->
                            chat.copy(unread_count = 0)
                        }
                    }
                    is Resource.Error,
                    is Resource.Loading -> Unit
                }
            } finally {
                // Only this request's own entry is removed; a newer boundary set in the meantime
                // stays.
                if (markReadInFlightBoundaryByChat[chatId] == latestCharacterMessageId) {
                    markReadInFlightBoundaryByChat.remove(chatId)
                }
            }
        }
    }

    /**
     * Flags every character message at or before the boundary as read. Example: [c1, u1, c2, u2]
     * with boundary c2 marks c1 and c2; user messages are untouched.
     */
    private fun markLocalMessagesReadThrough(messageId: String) {
        val currentState = _uiState.value
        if (currentState !is UiState.Success) return
        val currentMessages = currentState.data
        val messageIndex = currentMessages.indexOfLast { it.id == messageId }
        if (messageIndex < 0) return

        val updatedMessages = currentMessages.mapIndexed { index, message ->
            if (index <= messageIndex && message.isCharacterMessage()) {
                message.copy(is_read = true)
            } else {
                message
            }
        }
        _uiState.update { UiState.Success(updatedMessages) }
    }

    // Polls for a new character reply up to 18 times, 2 s apart, while showing the typing indicator.
    private fun startReplyFallback(chatId: String, baselineCharacterMessageId: String?) {
        // Shares replyFallbackJob with ambiguous-turn recovery; starting one cancels the other.
        replyFallbackJob?.cancel()
        replyFallbackJob = viewModelScope.launch {
            _remoteTyping.value = true
            repeat(18) {
                delay(2000)
                if (currentChatId != chatId) return@launch
                // A forced network fetch each round; the chat is checked just before it.
                refreshMessages(chatId, showLoading = false, forceRemoteRefresh = true)
                val latestCharacterId = (_uiState.value as? UiState.Success)
                    ?.data
                    ?.lastOrNull { it.isCharacterMessage() }
                    ?.id
                // With a null baseline, any character message counts as the reply; otherwise the
                // newest one must differ from the baseline. If no round finds one, typing is
                // cleared after the last round.
                if (latestCharacterId != null && latestCharacterId != baselineCharacterMessageId) {
                    _remoteTyping.value = false
                    return@launch
                }
            }
            _remoteTyping.value = false
        }
    }

    /**
     * Polls after a send whose outcome is unknown. Each round may commit the held gate and then
     * forces a refresh. It ends early when the commit returned messages and the refresh succeeded,
     * or when a successful refresh shows a newest character message different from the baseline.
     * Both typing flags are cleared on every ending except a chat switch or cancellation.
     */
    private fun startAmbiguousTurnRecovery(
        chatId: String,
        baselineCharacterMessageId: String?,
        replyOutputGateId: String?
    ) {
        replyFallbackJob?.cancel()
        replyFallbackJob = viewModelScope.launch {
            _remoteTyping.value = true
            // Poll up to 18 times, two seconds apart, until the character's reply shows up.
            repeat(18) {
                delay(2_000)
                if (currentChatId != chatId) return@launch

                // A commit counts only if it returned at least one assistant message; without a
                // gate id, no commit is tried.
                val commitSucceeded = replyOutputGateId != null &&
                    when (val commitResult = messageRepository.commitReplyOutputGate(chatId, replyOutputGateId)) {
                        is Resource.Success -> {
                            enqueueCharacterMessages(commitResult.data.assistant_messages)
                            commitResult.data.assistant_messages.isNotEmpty()
                        }
                        is Resource.Error -> false
                        is Resource.Loading -> false
                    }

                val refreshSucceeded = refreshMessages(
                    chatId = chatId,
                    showLoading = false,
                    forceRemoteRefresh = true
                )
                if (currentChatId != chatId) return@launch

                if (commitSucceeded && refreshSucceeded) {
                    if (activeReplyGate?.gateId == replyOutputGateId) {
                        activeReplyGate = null
                        cancelReplyGateTimers()
                    }
                    _requestTyping.value = false
                    _remoteTyping.value = false
                    return@launch
                }

                val currentMessages = (_uiState.value as? UiState.Success<List<Message>>)?.data.orEmpty()
                val latestCharacterMessage = currentMessages.lastOrNull { it.isCharacterMessage() }
                if (refreshSucceeded && latestCharacterMessage?.id != null && latestCharacterMessage.id != baselineCharacterMessageId) {
                    _requestTyping.value = false
                    _remoteTyping.value = false
                    return@launch
                }
            }

            _requestTyping.value = false
            _remoteTyping.value = false
        }
    }

    /**
     * Failures after which the server may still have processed the turn: an IOException, including
     * one anywhere in the cause chain of a non-HTTP error, and HTTP 408, 429 or any status of 500
     * and above. Other HTTP codes, such as 400, count as definite rejections.
     */
    private fun Throwable.isAmbiguousChatTurnFailure(): Boolean {
        return when (this) {
            is IOException -> true
            is HttpException -> {
                code() == 408 ||
                    code() == 429 ||
                    code() >= 500
            }
            else -> generateSequence(this) { it.cause }.any { it is IOException }
        }
    }

    /**
     * Voice call summaries always render and voice call turn messages never do. User and system
     * messages render. Character messages render unless they are text with blank content.
     */
    private fun Message.shouldRender(): Boolean {
        if (isVoiceCallSummaryMessage()) return true
        if (isVoiceCallTurnMessage()) return false
        if (!isCharacterMessage()) return true
        if (!content_type.equals("text", ignoreCase = true)) return true
        return content.isNotBlank()
    }

    /**
     * Loads the chat item. A successful lookup can return null, which clears the summary.
     */
    internal suspend fun loadChatSummary(chatId: String) {
        when (val result = chatRepository.findChatById(chatId)) {
            is Resource.Success -> {
                result.data?.let(chatSourceStore::upsert)
                _chatSummary.value = result.data
                currentCharacterUid = result.data?.character_uid
            }
            is Resource.Error -> Unit
            is Resource.Loading -> Unit
        }
    }

    /**
     * Applies a cached chat item and cached settings while the chat is still current. Returns true
     * only when settings were present.
     */
    private suspend fun restoreCachedSessionSnapshot(chatId: String): Boolean {
        return when (val result = chatRepository.fetchCachedSessionSnapshot(chatId)) {
            is Resource.Success -> {
                result.data ?: return false
                result.data.chat?.let { chat ->
                    if (currentChatId == chatId) {
                        chatSourceStore.upsert(chat)
                        _chatSummary.value = chat
                        currentCharacterUid = chat.character_uid
                    }
                }
                result.data.settings?.let { settings ->
                    if (currentChatId == chatId) {
                        applyChatSettings(settings)
                        _chatVoiceSettingsLoaded.value = true
                    }
                }
                result.data.settings != null
            }
            is Resource.Error -> false
            is Resource.Loading -> false
        }
    }

    /**
     * Applies cached settings first when asked to, then the network copy. With applyCachedFirst,
     * the loaded flag is reset at the start, so ensureChatVoiceConfig fetches rather than trusting
     * the previous state.
     */
    internal suspend fun loadChatSettings(chatId: String, applyCachedFirst: Boolean = true) {
        if (applyCachedFirst) {
            _chatVoiceSettingsLoaded.value = false
            when (val cachedResult = chatRepository.fetchCachedSettings(chatId)) {
                is Resource.Success -> {
                    cachedResult.data?.let { settings ->
                        if (currentChatId == chatId) {
                            applyChatSettings(settings)
                            _chatVoiceSettingsLoaded.value = true
                        }
                    }
                }
                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }
        }

        when (val result = chatRepository.fetchSettings(chatId)) {
            is Resource.Success -> {
                if (currentChatId == chatId) {
                    applyChatSettings(result.data)
                    _chatVoiceSettingsLoaded.value = true
                }
            }
            is Resource.Error -> Unit
            is Resource.Loading -> Unit
        }
    }

    /**
     * Resolves the chat's voice id. A known id returns at once; loaded settings without a voice
     * give Loaded(null); otherwise settings are fetched, and a failed fetch gives Failed.
     */
    internal suspend fun ensureChatVoiceConfig(chatId: String): ChatVoiceConfigResult {
        normalizeVoiceId(_chatVoiceId.value)?.let { voiceId ->
            return ChatVoiceConfigResult.Loaded(voiceId)
        }
        if (_chatVoiceSettingsLoaded.value) {
            return ChatVoiceConfigResult.Loaded(null)
        }
        val settings = fetchAndApplyChatSettings(chatId) ?: return ChatVoiceConfigResult.Failed
        return ChatVoiceConfigResult.Loaded(normalizeVoiceId(settings.voiceId))
    }

    internal suspend fun refreshChatSettingsForVoiceSend(chatId: String) {
        fetchAndApplyChatSettings(chatId)
    }

    /**
     * Fetches settings and applies them only while the chat is still current, but returns them
     * either way; null on failure.
     */
    private suspend fun fetchAndApplyChatSettings(chatId: String): ChatSettingsResponse? {
        return when (val result = chatRepository.fetchSettings(chatId)) {
            is Resource.Success -> {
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

    /**
     * Every field is normalized: a sticker frequency of "none" turns role stickers off, poke
     * suffixes are cut to 60 characters, a blank background becomes white, and a blank voice id
     * becomes null.
     */
    private fun applyChatSettings(settings: ChatSettingsResponse) {
        _roleStickersAllowed.value = roleStickerFrequencyAllowsRoleStickers(settings.stickerFrequency)
        _pokeReceiveSuffix.value = normalizePokeSuffix(settings.pokeReceiveSuffix)
        _pokeSendSuffix.value = normalizePokeSuffix(settings.pokeSendSuffix)
        _chatBackground.value = normalizeChatBackground(settings.chatBackground)
        _chatVoiceId.value = normalizeVoiceId(settings.voiceId)
    }

    /**
     * Only "none" (trimmed, any case) turns role stickers off; null or any other value allows
     * them.
     */
    private fun roleStickerFrequencyAllowsRoleStickers(value: String?): Boolean {
        return value?.trim()?.equals("none", ignoreCase = true) != true
    }

    private fun normalizePokeSuffix(value: String?): String {
        return value?.trim()?.take(60).orEmpty()
    }

    private fun normalizeChatBackground(value: String?): String {
        return value?.trim()?.takeIf(String::isNotBlank) ?: "#FFFFFF"
    }

    private fun normalizeVoiceId(value: String?): String? {
        return value?.trim()?.takeIf(String::isNotBlank)
    }

    /**
     * Replaces any previous observation, so only the current chat's list item feeds the summary.
     */
    private fun observeChatSummary(chatId: String) {
        chatSourceJob?.cancel()
        chatSourceJob = viewModelScope.launch {
            chatSourceStore.observe(chatId).collect(ChatDetailViewModelObserveChatSummaryClosure1x1(this@ChatDetailViewModel))
        }
    }

    /**
     * Swaps a local message for its server version. A deleted id on either side removes both. The
     * server copy keeps the local voice file while it has no usable media yet. A server copy that
     * should not render removes the local one. Otherwise any other entry with the server id is
     * dropped, and the server copy takes the local message's place or is inserted in sorted order.
     */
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
        if (isLocallyDeletedMessage(normalizedMessage.id)) {
            markMessagesLocallyDeleted(chatId.orEmpty(), setOf(localId, normalizedMessage.id))
            removeMessagesFromTimeline(setOf(localId, normalizedMessage.id))
            syncChatListPreviewAfterLocalDelete()
            return
        }
        if (!normalizedMessage.shouldRender()) {
            removeMessage(localId)
            return
        }
        preserveOptimisticUserAck(localId, normalizedMessage)
        // Prevents a duplicate when realtime delivery already added the server message under its
        // own id.
        val updated = currentMessages
            .filterNot { it.id == normalizedMessage.id && it.id != localId }
            .let { list ->
            val index = list.indexOfFirst { it.id == localId }
            if (index >= 0) {
                list.toMutableList().also { mutable -> mutable[index] = normalizedMessage }
            } else {
                // Only this branch sorts; replacing in place keeps the local message's position.
                TimelineSortUtils.sortMessagesChronologically(list + normalizedMessage)
            }
        }
        _uiState.update { UiState.Success(updated) }
        maybeAutoAccessImage(normalizedMessage)
        maybeScheduleVoicePlaybackMediaRefresh(normalizedMessage)
    }

    /**
     * Applies a transform to one message and filters the result again. A result that is deleted or
     * should not render removes the message. If the new id matches another entry, that entry is
     * overwritten and the old slot removed. Example: in [a, local_x, b], local_x becoming b gives
     * [a, b'].
     */
    private fun updateLocalMessage(messageId: String, transform: (Message) -> Message) {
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
        if (!updatedMessage.shouldRender()) {
            removeMessage(messageId)
            return
        }
        val updated = currentMessages.toMutableList()
        val index = updated.indexOfFirst { it.id == messageId }
        if (index >= 0) {
            val existingUpdatedIndex = updated.indexOfFirst { it.id == updatedMessage.id && it.id != messageId }
            if (existingUpdatedIndex >= 0) {
                updated.removeAt(index)
                // Removing the old slot shifts later indices down by one, hence the adjustment.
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
        // A server URL that is non-blank and not a missing local file is used as it is.
        if (serverMediaUrl.isNotBlank() && !isMissingLocalFileUri(serverMediaUrl)) return this
        if (localMessage == null) return this

        val localMediaUrl = localMessage.media_url?.trim()
            ?.takeIf { it.isNotBlank() && !isMissingLocalFileUri(it) }
            ?: return this
        // The server's mime type and duration win when present. The listed local extra keys
        // override the server's same keys, since the right-hand map wins in a Kotlin map plus.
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

    /**
     * Merges a send result's user message, and any given assistant messages, into the timeline. A
     * locally deleted local or server id hides the whole result. Assistant messages held by the
     * gate are left out of the merge; they are still queued below, where they are held again.
     */
    private fun mergeSendResult(
        localMessageId: String,
        userMessage: Message,
        assistantMessages: List<Message>
    ) {
        val existingMessages = currentTimelineMessages()

        val normalizedUserMessage = userMessage.normalizedForChatUi()
        if (isLocallyDeletedMessage(localMessageId) || isLocallyDeletedMessage(normalizedUserMessage.id)) {
            currentChatId?.let { chatId ->
                val deletedIds = buildSet {
                    add(localMessageId)
                    add(normalizedUserMessage.id)
                    assistantMessages.forEach { add(it.id) }
                }
                markMessagesLocallyDeleted(chatId, deletedIds)
            }
            removeMessagesFromTimeline(setOf(localMessageId, normalizedUserMessage.id))
            syncChatListPreviewAfterLocalDelete()
            return
        }

        val visibleAssistantMessages = assistantMessages
            .map { it.normalizedForChatUi() }
            .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
            .filter { it.shouldRender() }
            .filterNot { isLocallyDeletedMessage(it.id) }

        preserveOptimisticUserAck(localMessageId, normalizedUserMessage)
        // Deferral has a side effect: each held message is stored for later release.
        val presentedAssistantMessages = visibleAssistantMessages.filterNot(::shouldDeferPresentation)
        val merged = ChatSendResultMerger.apply(
            existingMessages,
            localMessageId,
            normalizedUserMessage,
            presentedAssistantMessages
        )
        _uiState.update { UiState.Success(merged) }
        visibleAssistantMessages.forEach { maybeAutoAccessImage(it) }
        visibleAssistantMessages.forEach { maybeScheduleVoicePlaybackMediaRefresh(it) }
        normalizedUserMessage.takeIf { it.shouldRender() }?.let { msg ->
            currentChatId?.let { chatId ->
                chatSourceStore.updateChat(chatId) { chat -> chat.copy(last_message = msg.previewText(), last_message_time = msg.created_at) }
            }
        }
        // Every visible assistant message is queued; any already placed by the merge is replaced
        // in place rather than shown twice.
        enqueueCharacterMessages(visibleAssistantMessages)
    }

    /**
     * Applies a successful regeneration. It removes the old replies (those the server reported
     * plus those collected earlier) from the queue and the timeline, hides them through the
     * deleted set, queues the new replies and updates the chat list preview.
     */
    private fun handleRegenerateMessageResult(
        chatId: String,
        result: RegenerateMessageResult,
        optimisticDeletedIds: Set<String>
    ) {
        val confirmedDeletedIds = result.deletedMessageIds.toSet() + optimisticDeletedIds
        // Added to the in-memory deleted set, so a later fetch or realtime copy of an old reply is
        // filtered out.
        locallyDeletedMessageIds = locallyDeletedMessageIds + confirmedDeletedIds
        synchronized(messageQueue) {
            messageQueue.removeAll { it.id in confirmedDeletedIds }
        }
        val remaining = currentTimelineMessages().filterNot { it.id in confirmedDeletedIds }
        _uiState.update { UiState.Success(remaining) }
        enqueueCharacterMessages(result.assistantMessages)
        _requestTyping.value = false
        // When no new replies come back, remote typing and any deferred stop are cleared as well.
        if (result.assistantMessages.isEmpty()) {
            _remoteTyping.value = false
            deferredRemoteTypingStop = false
        } else {
            debouncedMarkRead(chatId)
            result.assistantMessages.lastOrNull()?.let { msg ->
                chatSourceStore.updateChat(chatId) { chat ->
                    chat.copy(last_message = msg.previewText(), last_message_time = msg.created_at)
                }
            }
        }
    }

    private fun removeMessagesForRegeneration(messageIds: Set<String>) {
        if (messageIds.isEmpty()) return
        optimisticUserMessageIds.removeAll(messageIds)
        synchronized(messageQueue) {
            messageQueue.removeAll { it.id in messageIds }
        }
        _collapsedInnerOSMessageIds.update { it - messageIds }
        _innerOSUnlockLoadingIds.update { it - messageIds }
        _imageAccessLoadingIds.update { it - messageIds }
        val current = _uiState.value as? UiState.Success<List<Message>> ?: return
        _uiState.update { UiState.Success(current.data.filterNot { it.id in messageIds }) }
        syncChatListPreviewAfterLocalDelete()
    }

    /**
     * Removes one message by exact id and forgets it as optimistic; does nothing unless the
     * timeline is Success.
     */
    private fun removeMessage(messageId: String) {
        optimisticUserMessageIds.remove(messageId)
        val current = _uiState.value as? UiState.Success<List<Message>> ?: return
        val updated = current.data.filter { it.id != messageId }
        _uiState.update { UiState.Success(updated) }
    }

    private fun removeMessagesFromTimeline(messageIds: Set<String>) {
        if (messageIds.isEmpty()) return
        optimisticUserMessageIds.removeAll(messageIds)
        val current = _uiState.value as? UiState.Success<List<Message>> ?: return
        val updated = current.data.filterNot { it.id in messageIds }
        _uiState.update { UiState.Success(updated) }
    }

    /**
     * Empty while loading or after an error, so callers treat those states as an empty timeline.
     */
    internal fun currentTimelineMessages(): List<Message> {
        return (_uiState.value as? UiState.Success<List<Message>>)?.data.orEmpty()
    }

    /**
     * Adds optimistic user messages from the current timeline that the fetched messages don't contain yet.
     */
    private fun mergeFetchedMessagesWithOptimisticUserMessages(fetchedMessages: List<Message>): List<Message> {
        // Client-only summaries and moderation notices are merged in first, then deleted ids are
        // dropped.
        val merged = mergeFetchedMessagesWithLocalInputModerationMessages(
            mergeFetchedMessagesWithLocalVoiceCallSummaries(fetchedMessages)
        ).filterNot { isLocallyDeletedMessage(it.id) }
        if (optimisticUserMessageIds.isEmpty()) return merged

        val fetchedIds = merged.mapTo(mutableSetOf()) { it.id }
        // Server echoes carry the client id in the extra key "client_message_id"; a match confirms
        // the optimistic message even when the ids differ.
        val fetchedClientIds = merged
            .asSequence()
            .filter { it.sender_type.equals("user", ignoreCase = true) }
            .map { stringValue(it.extra, "client_message_id") }
            .filter { it.isNotBlank() }
            .toSet()
        val existing = currentTimelineMessages()
        val existingIds = existing.mapTo(mutableSetOf()) { it.id }
        // Example: the optimistic "local_abc" stays until a fetched user message has the id
        // "local_abc" or the client_message_id "abc".
        val optimisticMessages = existing.filter {
            val clientId = optimisticClientMessageId(it)
            it.id in optimisticUserMessageIds &&
                it.id !in fetchedIds &&
                clientId !in fetchedClientIds &&
                !isLocallyDeletedMessage(it.id)
        }

        // The set is pruned to ids still on screen and not yet confirmed, so it doesn't grow with
        // every send.
        optimisticUserMessageIds.retainAll { id ->
            val clientId = id.removePrefix("local_")
            id in existingIds && id !in fetchedIds && clientId !in fetchedClientIds
        }
        return if (optimisticMessages.isEmpty()) {
            merged
        } else {
            sortedDistinctTimeline(merged + optimisticMessages)
        }
    }

    /**
     * Example: "local_abc" gives "abc"; ids without the prefix are only trimmed.
     */
    private fun optimisticClientMessageId(message: Message): String =
        message.id.removePrefix("local_").trim()

    private fun mergeFetchedMessagesWithLocalInputModerationMessages(fetchedMessages: List<Message>): List<Message> {
        if (localInputModerationMessages.isEmpty()) return fetchedMessages

        val fetchedIds = fetchedMessages.mapTo(mutableSetOf()) { it.id }
        // Once the server returns an entry under the same id, the local copy is forgotten.
        localInputModerationMessages.entries.removeAll { (key, message) ->
            key in fetchedIds || isLocallyDeletedMessage(message.id)
        }

        val locallyKept = localInputModerationMessages.values
            .filter { it.id !in fetchedIds && !isLocallyDeletedMessage(it.id) }
        if (locallyKept.isEmpty()) return fetchedMessages
        return sortedDistinctTimeline(fetchedMessages + locallyKept)
    }

    /**
     * A local summary is forgotten as soon as the server returns any message with the same summary
     * key; the remaining ones are merged in.
     */
    private fun mergeFetchedMessagesWithLocalVoiceCallSummaries(fetchedMessages: List<Message>): List<Message> {
        if (localVoiceCallSummaryMessages.isEmpty()) return fetchedMessages

        val fetchedIds = fetchedMessages.mapTo(mutableSetOf()) { it.id }
        val fetchedCallKeys = fetchedMessages.mapNotNull { it.voiceCallSummaryKey() }.toSet()
        if (fetchedCallKeys.isNotEmpty()) {
            localVoiceCallSummaryMessages.entries.removeAll { (_, message) ->
                message.voiceCallSummaryKey()?.let { it in fetchedCallKeys } == true
            }
        }

        val locallyKept = localVoiceCallSummaryMessages.values
            .filter { message ->
                val key = message.voiceCallSummaryKey()
                message.id !in fetchedIds && !(key != null && key in fetchedCallKeys)
            }
        if (locallyKept.isEmpty()) return fetchedMessages
        return sortedDistinctTimeline(fetchedMessages + locallyKept)
    }

    /**
     * Renders the fetched messages; new character messages at the tail are held back and queued for display.
     */
    internal fun renderFetchedMessagesWithQueuedTail(messages: List<Message>, queueTail: Boolean) {
        val previous = currentTimelineMessages()
        // Tail ids are computed against the messages currently shown.
        val tailIds = newTailMessagesAfter(previous, messages).mapTo(mutableSetOf()) { it.id }
        // Tail messages held by an active gate are not rendered now.
        val immediateMessages = messages.filterNot { it.id in tailIds && shouldDeferPresentation(it) }
        // Example: with [u1] shown, [u1, c1, c2] fetched and queueTail on, the timeline becomes
        // [u1] and c1, c2 appear one second apart. On an empty timeline, or with queueTail off,
        // everything renders at once.
        val tailMessages = if (queueTail && previous.isNotEmpty()) {
            newTailMessagesAfter(previous, immediateMessages).filter { it.isCharacterMessage() }
        } else {
            emptyList()
        }
        if (tailMessages.isEmpty()) {
            _uiState.update { UiState.Success(immediateMessages) }
            return
        }

        val tailMessageIds = tailMessages.mapTo(mutableSetOf()) { it.id }
        _uiState.update { UiState.Success(immediateMessages.filterNot { msg -> msg.id in tailMessageIds }) }
        val voiceTailCount = tailMessages.count { it.content_type.equals("voice", ignoreCase = true) }
        val latestTailId = tailMessages.lastOrNull()?.id?.let(::voiceChainLogId)
        logVoiceSendChain("queued refresh tail count=${tailMessages.size} voiceCount=$voiceTailCount latest=${latestTailId.orEmpty()}")
        enqueueCharacterMessages(tailMessages)
    }

    // Messages in nextMessages that come after the last message of previousMessages.
    private fun newTailMessagesAfter(
        previousMessages: List<Message>,
        nextMessages: List<Message>
    ): List<Message> {
        val anchorId = previousMessages.lastOrNull()?.id ?: return emptyList()
        val anchorIndex = nextMessages.indexOfFirst { it.id == anchorId }
        // Nothing counts as new when the previous last message is absent from the new list or is
        // its last element.
        if (anchorIndex < 0 || anchorIndex >= nextMessages.lastIndex) {
            return emptyList()
        }
        return nextMessages.drop(anchorIndex + 1)
    }

    // Drops blank and repeated ids and repeated voice call summaries, then sorts chronologically.
    internal fun sortedDistinctTimeline(messages: List<Message>): List<Message> {
        // Ids are trimmed before comparison and blank ids are dropped. The first occurrence wins
        // before sorting, so callers put the preferred copy first.
        val seenMessageIds = mutableSetOf<String>()
        val seenVoiceSummaryKeys = mutableSetOf<String>()
        val distinct = messages.filter { message ->
            val normalizedId = message.id.trim()
            if (normalizedId.isBlank()) return@filter false
            if (!seenMessageIds.add(normalizedId)) return@filter false

            val summaryKey = message.voiceCallSummaryKey()
            if (!message.isVoiceCallSummaryMessage()) {
                return@filter true
            }

            if (summaryKey.isNullOrBlank()) {
                return@filter true
            }

            // A summary whose key was already seen is dropped; summaries without a key are kept.
            seenVoiceSummaryKeys.add(summaryKey)
        }
        return TimelineSortUtils.sortMessagesChronologically(distinct)
    }

    internal fun isLocallyDeletedMessage(messageId: String): Boolean {
        return messageId.trim() in locallyDeletedMessageIds
    }

    private fun localDeletionIdsFor(messageId: String): Set<String> {
        val normalized = messageId.trim()
        if (normalized.isBlank()) return emptySet()
        val ids = mutableSetOf(normalized)
        // Example: "local_abc" gives {"local_abc", "abc"}; "abc" gives only {"abc"}.
        if (normalized.startsWith("local_")) {
            normalized.removePrefix("local_").takeIf { it.isNotBlank() }?.let(ids::add)
        }
        return ids
    }

    /**
     * Hides the ids in memory at once, then persists them. If the chat is still open, the full set
     * returned by the repository replaces the in-memory one.
     */
    private fun markMessagesLocallyDeleted(
        chatId: String,
        messageIds: Collection<String>
    ) {
        val normalized = messageIds
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()
        if (chatId.isBlank() || normalized.isEmpty()) return

        locallyDeletedMessageIds = locallyDeletedMessageIds + normalized
        viewModelScope.launch {
            when (val result = messageRepository.hideMessagesLocally(chatId, normalized)) {
                is Resource.Success -> {
                    if (currentChatId == chatId) {
                        locallyDeletedMessageIds = result.data
                    }
                }

                is Resource.Error, is Resource.Loading -> Unit
            }
        }
    }

    // Keeps the server id of an acknowledged user message in the optimistic set.
    private fun preserveOptimisticUserAck(localId: String, normalizedUserMessage: Message) {
        if (!normalizedUserMessage.sender_type.equals("user", ignoreCase = true)) return
        // Example: the localId "abc" checks both "abc" and "local_abc".
        val candidateLocalIds = buildList {
            add(localId)
            if (!localId.startsWith("local_")) add("local_$localId")
        }
        val matched = candidateLocalIds.any { optimisticUserMessageIds.remove(it) }
        // The server id joins the set when a tracked id was removed, or for any "local_" id, so
        // refreshes keep the acknowledged message until the server's page contains it.
        if (matched || localId.startsWith("local_")) {
            optimisticUserMessageIds += normalizedUserMessage.id
        }
    }

    /**
     * Recomputes the chat list preview from the timeline's last message and resets the history
     * cursor to its first message. An empty timeline gives a blank preview and a null cursor.
     */
    private fun syncChatListPreviewAfterLocalDelete() {
        val chatId = currentChatId ?: return
        val timeline = (_uiState.value as? UiState.Success)?.data ?: return
        val latestMessage = timeline.lastOrNull()
        beforeMessageId = timeline.firstOrNull()?.id
        chatSourceStore.updateChat(chatId) { chat ->
            chat.copy(
                last_message = latestMessage?.let { it.previewText() }.orEmpty(),
                last_message_time = latestMessage?.created_at.orEmpty()
            )
        }
    }

    /**
     * These markers are what isLocalInputModerationMessage recognizes.
     */
    private fun markLocalInputModerationExtra(extra: MutableMap<String, Any>) {
        extra["local_moderation"] = true
        extra["moderation_scope"] = "input"
        extra["moderation_action"] = "masked_local"
    }

    /**
     * Persists every recognized moderation message for the open chat, each time it is recorded.
     */
    private fun recordLocalInputModerationMessage(message: Message) {
        if (!isLocalInputModerationMessage(message)) return
        localInputModerationMessages[message.id] = message
        currentChatId?.let { chatId ->
            viewModelScope.launch {
                messageRepository.persistLocalMessage(chatId, message)
            }
        }
    }

    private fun captureLocalInputModerationMessages(messages: List<Message>) {
        messages.forEach(::recordLocalInputModerationMessage)
    }

    private fun isLocalInputModerationMessage(message: Message): Boolean {
        return booleanValue(message.extra, "local_moderation") &&
            stringValue(message.extra, "moderation_scope").equals("input", ignoreCase = true)
    }

    /**
     * Only the length of the blocked text is sent, not the text itself.
     */
    private fun trackSensitiveInputBlocked(
        contentType: String,
        clientMessageId: String,
        surface: String,
        textLength: Int
    ) {
        analyticsTracker.track(
            "chat_sensitive_input_block",
            mapOf(
                "page" to "chat_detail",
                "source" to "local_input_filter",
                "chat_id" to (currentChatId ?: ""),
                "client_message_id" to clientMessageId,
                "content_type" to contentType,
                "surface" to surface,
                "action" to "masked_local",
                "text_length" to textLength.coerceAtLeast(0)
            )
        )
    }

    /**
     * ISO-8601 timestamp with offset, taken from the device clock.
     */
    private fun currentTimestamp(): String = OffsetDateTime.now().toString()

    /**
     * Minutes are not folded into hours: 125 s gives "02:05" and 3,725 s gives "62:05".
     */
    private fun formatVoiceCallSummaryDuration(seconds: Int): String {
        val safeSeconds = seconds.coerceAtLeast(0)
        val minutes = safeSeconds / 60
        val remainingSeconds = safeSeconds % 60
        return "${minutes.toString().padStart(2, '0')}:${remainingSeconds.toString().padStart(2, '0')}"
    }

    /**
     * Reads an extra value as text: strings are trimmed, numbers and booleans printed, and
     * anything else, including a missing key, becomes empty.
     */
    private fun stringValue(map: Map<String, Any?>, key: String): String {
        return when (val value = map[key]) {
            is String -> value.trim()
            is Number -> value.toString()
            is Boolean -> value.toString()
            else -> ""
        }
    }

    /**
     * Reads an extra value as a flag: true, the string "true" in any case, or a number whose
     * integer part is non-zero. Example: 0.5 becomes 0 and reads false; the string "1" reads
     * false.
     */
    private fun booleanValue(map: Map<String, Any?>, key: String): Boolean {
        return when (val value = map[key]) {
            is Boolean -> value
            is String -> value.equals("true", ignoreCase = true)
            is Number -> value.toInt() != 0
            else -> false
        }
    }

    /**
     * Polls for the media of a lazily generated character voice message. One poll per chat and
     * message runs at a time, and a poll that used all its delays is not started again. It stops
     * early when the chat changes, the message disappears or no longer needs media, a URL appears,
     * or the TTS status is "failed".
     */
    private fun maybeScheduleVoicePlaybackMediaRefresh(message: Message) {
        val chatId = currentChatId ?: return
        if (!shouldRefreshVoicePlaybackMedia(message)) return
        val refreshKey = "$chatId:${message.id}"
        if (refreshKey in voicePlaybackReadinessExhaustedIds) return
        if (!voicePlaybackReadinessRefreshIds.add(refreshKey)) return
        viewModelScope.launch {
            try {
                logVoiceSendChain("ready refresh scheduled message=${voiceChainLogId(message.id)}")
                // Poll with growing delays until the lazily generated voice media URL shows up.
                VOICE_PLAYBACK_READY_REFRESH_DELAYS_MS.forEachIndexed { _, delayMs ->
                    delay(delayMs)
                    if (currentChatId != chatId) return@launch
                    val current = currentTimelineMessages().firstOrNull { it.id == message.id }
                    if (current == null || !shouldRefreshVoicePlaybackMedia(current)) return@launch
                    // Without forceRemoteRefresh, this reads the cache whenever the timeline is
                    // not empty.
                    refreshMessages(chatId, false)
                    val refreshed = currentTimelineMessages().firstOrNull { it.id == message.id }
                    if (!refreshed?.media_url.isNullOrBlank()) {
                        voicePlaybackReadinessExhaustedIds.remove(refreshKey)
                        logVoiceSendChain("ready refresh hit message=${voiceChainLogId(message.id)} delayMs=$delayMs")
                        return@launch
                    }
                    val status = refreshed?.extra?.let { stringValue(it, "voice_tts_status") }.orEmpty()
                    if (status.equals("failed", ignoreCase = true)) {
                        logVoiceSendChain("ready refresh stopped message=${voiceChainLogId(message.id)} status=failed")
                        return@launch
                    }
                }
                // Marked exhausted, so later appends of the same message don't restart polling.
                voicePlaybackReadinessExhaustedIds += refreshKey
                logVoiceSendChain("ready refresh exhausted message=${voiceChainLogId(message.id)}")
            } finally {
                voicePlaybackReadinessRefreshIds -= refreshKey
            }
        }
    }

    /**
     * A character voice message without media qualifies when its delivery is lazy or its TTS
     * status is pending, generating or ready.
     */
    private fun shouldRefreshVoicePlaybackMedia(message: Message): Boolean {
        if (!message.isCharacterMessage()) return false
        if (!message.content_type.equals("voice", ignoreCase = true)) return false
        if (!message.media_url.isNullOrBlank()) return false
        val delivery = stringValue(message.extra, "voice_tts_delivery")
        val status = stringValue(message.extra, "voice_tts_status")
        return delivery.equals("lazy", ignoreCase = true) ||
            booleanValue(message.extra, "voice_tts_lazy") ||
            status.equals("pending", ignoreCase = true) ||
            status.equals("generating", ignoreCase = true) ||
            status.equals("ready", ignoreCase = true)
    }

    /**
     * The first eight characters of the id, or "unknown" for a blank id.
     */
    private fun voiceChainLogId(id: String): String =
        id.trim().take(8).ifBlank { "unknown" }

    private fun voiceLogValue(value: String?): String = value?.trim()?.takeIf { it.isNotBlank() } ?: "none"

    /**
     * Builds a one-line summary of the voice replies for logging, with each id shortened.
     */
    private fun voiceGenerationLogSummary(messages: List<Message>): String {
        val voiceMessages = messages.filter { it.content_type.equals("voice", ignoreCase = true) }
        if (voiceMessages.isEmpty()) return "voiceReplies=0"
        return voiceMessages.joinToString(prefix = "voiceReplies=[", postfix = "]") { message ->
            val voiceId = voiceExtraLogValue(message.extra, "voice_id")
            val speakerId = voiceExtraLogValue(message.extra, "voice_speaker_id")
            val provider = voiceExtraLogValue(message.extra, "voice_provider")
            val status = voiceExtraLogValue(message.extra, "voice_tts_status")
            val media = voiceMediaLogSource(message.media_url)
            "id=${voiceChainLogId(message.id)} voice=$voiceId speaker=$speakerId provider=$provider status=$status media=$media"
        }
    }

    private fun voiceExtraLogValue(values: Map<String, Any?>, key: String): String =
        values[key]?.let { value ->
            when (value) {
                is String -> value.trim().takeIf { it.isNotBlank() } ?: "none"
                is Number, is Boolean -> value.toString()
                else -> "none"
            }
        } ?: "none"

    /**
     * Reduces a media URL to its scheme, its host (or "local") and at most its last three path
     * segments, for logging.
     */
    private fun voiceMediaLogSource(value: String?): String {
        val raw = value?.trim()?.takeIf { it.isNotBlank() } ?: return "none"
        val uri = runCatching { android.net.Uri.parse(raw) }.getOrNull() ?: return "invalid_uri"
        val scheme = uri.scheme.orEmpty()
        val host = uri.host?.takeIf { it.isNotBlank() } ?: "local"
        val path = uri.pathSegments.takeLast(3).joinToString("/").ifBlank {
            uri.lastPathSegment?.takeIf { it.isNotBlank() } ?: "no_path"
        }
        return "$scheme://$host/$path"
    }

    private fun isMissingLocalFileUri(value: String): Boolean {
        if (!value.startsWith("file://", ignoreCase = true)) return false
        return runCatching {
            val path = Uri.parse(value).path?.takeIf { it.isNotBlank() }
            path != null && !File(path).exists()
        }.getOrDefault(false)
    }

    /**
     * Requests access automatically for a character's locked image placeholder whose status is
     * "pending_locked", when its view mode snapshot is "auto_view" or it qualifies as free.
     * Skipped in youth mode.
     */
    private fun maybeAutoAccessImage(message: Message) {
        if (youthModeStore.isEnabledNow()) return
        val chatId = currentChatId ?: return
        if (!message.isLockedImagePlaceholder()) return
        if (!message.isCharacterMessage()) return
        if (message.imageStatus() != "pending_locked") return
        if (message.imageViewModeSnapshot() != "auto_view" && !message.isFreeImageEligible()) return
        requestImageAccess(
            chatId = chatId,
            message = message,
            selectedMode = null,
            suppressDialogs = false
        )
    }

    /**
     * Starts one image-access request per message id and tracks it in both the in-flight set and
     * the loading flow; both are cleared in finally.
     */
    private fun requestImageAccess(
        chatId: String,
        message: Message,
        selectedMode: String?,
        suppressDialogs: Boolean
    ) {
        if (youthModeStore.isEnabledNow()) {
            emitYouthModeRestrictedToast()
            return
        }
        if (!inFlightImageAccessIds.add(message.id)) return
        _imageAccessLoadingIds.update { it + message.id }

        viewModelScope.launch {
            try {
                when (val resource = messageRepository.accessImage(chatId, message.id, selectedMode)) {
                    is Resource.Success -> {
                        processImageAccessResult(message.id, resource.data, suppressDialogs)
                    }
                    is Resource.Error -> {
                        handleImageAccessError(resource.message, suppressDialogs)
                    }
                    is Resource.Loading -> Unit
                }
            } finally {
                inFlightImageAccessIds.remove(message.id)
                _imageAccessLoadingIds.update { it - message.id }
            }
        }
    }

    private fun emitYouthModeRestrictedToast() {
        viewModelScope.launch {
            _events.emit(ChatDetailEvent.ShowToast("青少年模式下暂不支持充值、付费解锁或外部聊天"))
        }
    }

    /**
     * Maps the access status to the UI: a mode choice dialog, a candy dialog, an image update, or
     * a failure toast. suppressDialogs mutes everything except the update, and unknown statuses
     * are ignored.
     */
    private suspend fun processImageAccessResult(
        messageId: String,
        response: ImageAccessResponse,
        suppressDialogs: Boolean
    ) {
        when (response.status) {
            "needs_user_choice" -> {
                if (!suppressDialogs) {
                    _events.emit(ChatDetailEvent.ShowImageAccessChoice(messageId, response.cost))
                }
            }
            "insufficient_candy" -> {
                if (!suppressDialogs) {
                    _events.emit(
                        ChatDetailEvent.ShowCandyInsufficient(
                            balance = response.balance,
                            source = CandyInsufficientSource.IMAGE_ACCESS
                        )
                    )
                }
            }
            "ready" -> updateImageMessage(messageId, response)
            "failed" -> {
                if (!suppressDialogs) {
                    _events.emit(ChatDetailEvent.ShowToast("图片生成失败，请稍后重试"))
                }
            }
        }
    }

    private fun updateImageMessage(messageId: String, response: ImageAccessResponse) {
        val current = (_uiState.value as? UiState.Success)?.data ?: return
        val updated = current.map {
            if (it.id == messageId) it.copyWithImageAccess(response) else it
        }
        _uiState.value = UiState.Success(updated)
    }

    private fun updateInnerOSMessage(messageId: String, response: InnerOSUnlockResponse) {
        val current = (_uiState.value as? UiState.Success)?.data ?: return
        val updated = current.map {
            if (it.id == messageId) it.copyWithInnerOSUnlock(response) else it
        }
        _uiState.value = UiState.Success(updated)
    }

    private fun updateInnerOSGeneratedMessage(messageId: String, response: InnerOSGenerateResponse) {
        val current = (_uiState.value as? UiState.Success)?.data ?: return
        // The response may name a different message id, so both the requested id and the returned
        // id are updated.
        val normalizedMessageId = response.messageId.takeIf { it.isNotBlank() } ?: messageId
        val updated = current.map {
            if (it.id == messageId || it.id == normalizedMessageId) it.copyWithInnerOSGenerate(response) else it
        }
        _uiState.value = UiState.Success(updated)
    }

    /**
     * A candy error records the unlock for retry after recharge and shows the dialog with a fresh
     * balance; "not found" or 404 becomes a "nothing to view" text; any other text is shown
     * unchanged.
     */
    private suspend fun handleInnerOSError(message: String?, messageId: String, candyCost: Int) {
        val safeMessage = message ?: "内心OS解锁失败，请稍后重试"
        if (isCandyInsufficientMessage(safeMessage)) {
            pendingInnerOSUnlockAfterRecharge = messageId to candyCost
            _events.emit(
                ChatDetailEvent.ShowCandyInsufficient(
                    balance = fetchCurrentCandyBalance(),
                    source = CandyInsufficientSource.INNER_OS_UNLOCK
                )
            )
        } else {
            val displayMessage = if (safeMessage.contains("not found", ignoreCase = true) ||
                safeMessage.contains("404")
            ) {
                "这轮暂时没有可查看的内心OS"
            } else {
                safeMessage
            }
            _events.emit(ChatDetailEvent.ShowToast(displayMessage))
        }
    }

    /**
     * Looks for the candy error markers anywhere in the message text, ignoring case for the
     * English ones.
     */
    private fun isCandyInsufficientMessage(message: String): Boolean {
        return message.contains("insufficient_candy", ignoreCase = true) ||
            message.contains("candy_insufficient", ignoreCase = true) ||
            message.contains("CANDY_INSUFFICIENT", ignoreCase = true) ||
            message.contains("糖果不足")
    }

    /**
     * Only "CANDY_INSUFFICIENT" (any case) or the Chinese marker counts as a candy error here;
     * with suppressDialogs, nothing is shown at all.
     */
    private suspend fun handleImageAccessError(message: String?, suppressDialogs: Boolean) {
        val safeMessage = message ?: "图片加载失败，请稍后重试"
        when {
            safeMessage.contains("CANDY_INSUFFICIENT", ignoreCase = true) ||
                safeMessage.contains("糖果不足") -> {
                if (suppressDialogs) return
                val balance = fetchCurrentCandyBalance()
                _events.emit(
                    ChatDetailEvent.ShowCandyInsufficient(
                        balance = balance,
                        source = CandyInsufficientSource.IMAGE_ACCESS
                    )
                )
            }
            else -> {
                if (!suppressDialogs) {
                    _events.emit(ChatDetailEvent.ShowToast(safeMessage))
                }
            }
        }
    }

    suspend fun refreshQuickCandyBalance(): Int {
        return fetchCurrentCandyBalance()
    }

    /**
     * Returns the server's voice call seconds balance, clamped at zero, or the last stored value
     * when the request fails.
     */
    suspend fun refreshVoiceCallSecondsBalance(): Int {
        return when (val result = candyRepository.getVoiceCallCardPackages()) {
            is Resource.Success -> {
                val balance = result.data.voiceCallSecondsBalance.coerceAtLeast(0)
                _quickCandyRecharge.update { it.copy(voiceCallSecondsBalance = balance) }
                balance
            }
            else -> _quickCandyRecharge.value.voiceCallSecondsBalance
        }
    }

    /**
     * Fetches packages to read the balance and refreshes the recharge state along the way; a
     * failure returns 0 and leaves the state untouched.
     */
    private suspend fun fetchCurrentCandyBalance(): Int {
        return when (val result = candyRepository.getPackages()) {
            is Resource.Success -> {
                val packages = result.data.packages
                _quickCandyRecharge.update { state ->
                    // Keep the current selection if it is still offered, otherwise fall back to the first package.
                    val selectedPackageId = state.selectedPackageId
                        ?.takeIf { packageId -> packages.any { it.packageId == packageId } }
                        ?: packages.firstOrNull()?.packageId
                    state.copy(
                        balance = result.data.balance,
                        isFirstRecharge = result.data.isFirstRecharge,
                        packages = packages,
                        selectedPackageId = selectedPackageId,
                    )
                }
                result.data.balance
            }
            else -> 0
        }
    }

    /**
     * Looks up a package in the loaded list by id, defaulting to the current selection; null when
     * it is not loaded.
     */
    private fun selectedQuickCandyPackage(packageId: String? = null): CandyPackage? {
        val state = _quickCandyRecharge.value
        val targetId = packageId ?: state.selectedPackageId
        return state.packages.find { it.packageId == targetId }
    }

    /**
     * Analytics fields for the recharge flow; the product name is the candy amount followed by a
     * fixed suffix.
     */
    private fun quickCandyParams(pkg: CandyPackage?): Map<String, Any?> {
        val source = AnalyticsSources.normalize(_quickCandyRecharge.value.analyticsSource)
        return mapOf(
            "page" to "candy_page",
            "source" to source,
            "entrance" to source,
            "product_id" to pkg?.packageId,
            "product_name" to pkg?.let { "${it.candyAmount}\u7cd6\u679c" },
            "product_type" to "candy",
            "price" to pkg?.price,
            "pay_type" to "alipay",
            "is_first_recharge" to _quickCandyRecharge.value.isFirstRecharge,
        )
    }

    /**
     * Analytics fields for the membership guide popup, using the source's analytics name.
     */
    private fun membershipGuideParams(source: CandyInsufficientSource): Map<String, Any?> {
        val normalizedSource = source.analyticsSource()
        return mapOf(
            "page" to "membership_guide_popup",
            "source" to normalizedSource,
            "entrance" to normalizedSource,
            "popup_type" to "membership_guide",
        )
    }

    private fun logVoiceSendChain(message: String) {}

    private fun shouldMaskBlockedInputForChannel(): Boolean {
        return true
    }
}
