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

@HiltViewModel
class ChatDetailViewModel @Inject constructor(
    private val innerOSCopyController: InnerOSCopyController,
    @ApplicationContext private val appContext: Context,
    private val messageRepository: MessageRepository,
    private val candyRepository: CandyRepository,
    private val chatRepository: ChatRepository,
    private val webSocketManager: GlobalWebSocketManager,
    private val realtimeMessagePersistenceCoordinator: RealtimeMessagePersistenceCoordinator,
    private val activeChatSession: ActiveChatSession,
    private val chatRefreshCoordinator: ChatRefreshCoordinator,
    private val chatSourceStore: ChatSourceStore,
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
        private const val CHAT_DETAIL_MESSAGE_PAGE_SIZE = 20
        private const val LOCAL_MESSAGE_PREFIX = "local_"
        /**
         * This prefix begins with LOCAL_MESSAGE_PREFIX, so every summary id also matches the plain
         * local prefix. Test the longer prefix first when telling them apart.
         */
        private const val LOCAL_VOICE_CALL_SUMMARY_PREFIX = "local_voice_call_summary_"
        private const val REQUEST_TYPING_DELAY_MS = 150L
        private const val MARK_READ_DEBOUNCE_MS = 350L
        /**
         * With 18 polls spaced 2,000 ms apart, fallback polling spans 36 s.
         */
        private const val FALLBACK_DELAY_MS = 2_000L
        private const val FALLBACK_POLL_COUNT = 18
        private const val INCOMING_CUE_COOLDOWN_MS = 4_000L
        private const val QUEUE_DEQUEUE_DELAY_MS = 1_000L
        private const val MAX_REPLY_GATE_INTERRUPT_COUNT = 5
        /**
         * Matches an underscore plus ten or more digits at the very end. "abc_1234567890" matches;
         * "abc_123456789" and "abc_1234567890x" do not.
         */
        private val VOICE_CALL_SUMMARY_EVENT_SUFFIX_REGEX = Regex("_[0-9]{10,}$")
        /**
         * Seven delays growing from 300 ms to 7 s, adding up to 19,200 ms.
         */
        private val VOICE_PLAYBACK_READY_REFRESH_DELAYS_MS =
            longArrayOf(300L, 700L, 1_200L, 2_000L, 3_000L, 5_000L, 7_000L)
        private const val VOICE_LOCAL_ASR_SEND_GRACE_MS = 160L
        private const val VOICE_SETTINGS_SEND_GRACE_MS = 3_000L
        private const val BLOCKED_INPUT_MASK_REPLACEMENT = "oo"
        private const val YOUTH_MODE_RESTRICTED_MESSAGE = "青少年模式下暂不支持充值、付费解锁或外部聊天"
    }


    private var currentChatId: String? = null
    private var currentCharacterUid: String? = null
    private var beforeMessageId: String? = null
    private var preparedFirstFrameChatId: String? = null
    private var entryLoadJob: Job? = null
    private var wsJob: Job? = null
    private var chatSourceJob: Job? = null
    private var queueJob: Job? = null
    private var durableMessagesJob: Job? = null
    private var markReadJob: Job? = null
    private var replyGateDetectJob: Job? = null
    private var replyGateWaitJob: Job? = null
    private var replyFallbackJob: Job? = null
    private var activeReplyGate: ReplyOutputGateContext? = null
    private var deferredRemoteTypingStop: Boolean = false

    private val transferActionInFlightIds = mutableSetOf<String>()

    private val exhaustedHistoryCursors = mutableSetOf<String>()
    private val markReadInFlightBoundaryByChat = mutableMapOf<String, String>()
    private val lastMarkedReadBoundaryByChat = mutableMapOf<String, String>()
    private var lastIncomingCueAt: Long = 0L

    private var regenerationInFlight = false

    private var pendingInnerOSUnlockAfterRecharge: Pair<String, Int>? = null

    /**
     * Starts as a successful empty list, not a loading state, so the screen renders an empty chat
     * until messages arrive.
     */
    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Success(emptyList()))
    val uiState: StateFlow<UiState<List<Message>>> = _uiState.asStateFlow()

    private val _chatSummary = MutableStateFlow<ChatItem?>(null)
    val chatSummary: StateFlow<ChatItem?> = _chatSummary.asStateFlow()

    private val _crisisSupportAlert = MutableStateFlow<Pair<String, CrisisSupportAlertConfig>?>(null)
    val crisisSupportAlert: StateFlow<Pair<String, CrisisSupportAlertConfig>?> =
        _crisisSupportAlert.asStateFlow()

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
    private val _chatVoiceSettingsLoaded = MutableStateFlow(false)
    val chatVoiceSettingsLoaded: StateFlow<Boolean> = _chatVoiceSettingsLoaded.asStateFlow()

    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _events = MutableSharedFlow<ChatDetailEvent>()
    val events: SharedFlow<ChatDetailEvent> = _events.asSharedFlow()

    private val _quickCandyRecharge = MutableStateFlow(QuickCandyRechargeUiState())
    val quickCandyRecharge: StateFlow<QuickCandyRechargeUiState> =
        _quickCandyRecharge.asStateFlow()

    private val _imageAccessLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    val imageAccessLoadingIds: StateFlow<Set<String>> = _imageAccessLoadingIds.asStateFlow()

    private val _innerOSUnlockLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    val innerOSUnlockLoadingIds: StateFlow<Set<String>> = _innerOSUnlockLoadingIds.asStateFlow()

    private val _collapsedInnerOSMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val collapsedInnerOSMessageIds: StateFlow<Set<String>> =
        _collapsedInnerOSMessageIds.asStateFlow()

    private val _remoteTyping = MutableStateFlow(false)
    private val _requestTyping = MutableStateFlow(false)
    private val _queueTyping = MutableStateFlow(false)
    /**
     * Exposes only the queued-delivery part of the typing state, separate from the combined
     * isAiTyping.
     */
    val isQueuedAssistantDeliveryActive: StateFlow<Boolean> = _queueTyping.asStateFlow()
    /**
     * Typing shows while any of the remote, request or queue sources is true. Eager sharing keeps
     * the value current even before the UI collects it.
     */
    val isAiTyping: StateFlow<Boolean> = combine(
        _remoteTyping,
        _requestTyping,
        _queueTyping
    ) { remote, requesting, queued ->
        remote || requesting || queued
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Seeded with the store's current value, so readers see the real youth-mode state before the
     * first emission.
     */
    val youthModeEnabled: StateFlow<Boolean> = youthModeStore.state
        .map(YouthModeState::enabled)
        .stateIn(viewModelScope, SharingStarted.Eagerly, youthModeStore.isEnabledNow())

    private val _stickerLibrary = MutableStateFlow<StickerLibraryResponse?>(null)
    val stickerLibrary: StateFlow<StickerLibraryResponse?> = _stickerLibrary.asStateFlow()

    private val _isStickerLibraryLoading = MutableStateFlow(false)
    val isStickerLibraryLoading: StateFlow<Boolean> = _isStickerLibraryLoading.asStateFlow()

    private val _stickerLibraryError = MutableStateFlow<String?>(null)
    val stickerLibraryError: StateFlow<String?> = _stickerLibraryError.asStateFlow()

    private val _isSavingSticker = MutableStateFlow(false)
    val isSavingSticker: StateFlow<Boolean> = _isSavingSticker.asStateFlow()

    // ── 用户头像 ──────────────────────────────────────────────────────────────
    private val _userAvatarUrl = MutableStateFlow(currentUserProvider.getAvatarUrl() ?: "")
    val userAvatarUrl: StateFlow<String> = _userAvatarUrl.asStateFlow()

    private val connectivityManager =
        appContext.getSystemService(ConnectivityManager::class.java)
    /**
     * Written from the ConnectivityManager callback thread and read there too, so it is volatile.
     * It starts from whether a default network exists when the view model is built.
     */
    @Volatile
    private var wasStickerNetworkAvailable = connectivityManager.activeNetwork != null
    private val stickerNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        // Recovery runs only on an offline-to-online change. A repeated onAvailable while already
        // online does not trigger another sticker reload.
        override fun onAvailable(network: Network) {
            val wasOffline = !wasStickerNetworkAvailable
            wasStickerNetworkAvailable = true
            if (wasOffline) {
                viewModelScope.launch { stickerNetworkRecovered() }
            }
        }

        // Losing the default network sets the offline state. The next onAvailable, even for a
        // different network, then counts as a recovery.
        override fun onLost(network: Network) {
            wasStickerNetworkAvailable = false
        }
    }
    private val messageQueue = LinkedList<Message>()
    private val suppressedReplyGateIds = mutableSetOf<String>()
    private val readyReplyGateIds = mutableSetOf<String>()
    /**
     * Insertion-ordered, so deferred messages come out in the order they were first added.
     * Re-putting an existing key keeps its original position.
     */
    private val deferredPresentationMessages = LinkedHashMap<String, Message>()
    private val seenCrisisSupportAlertIds = mutableSetOf<String>()
    private var currentComposerText: String = ""
    private val optimisticUserMessageIds = mutableSetOf<String>()
    /**
     * The synchronized wrapper makes each single add, remove or contains call atomic. A
     * check-then-add across two calls still needs its own locking.
     */
    private val inFlightImageAccessIds = Collections.synchronizedSet(mutableSetOf<String>())
    private val inFlightInnerOSUnlockIds = Collections.synchronizedSet(mutableSetOf<String>())
    private val voicePlaybackReadinessRefreshIds =
        Collections.synchronizedSet(mutableSetOf<String>())
    private val voicePlaybackReadinessExhaustedIds =
        Collections.synchronizedSet(mutableSetOf<String>())

    private val localVoiceCallSummaryMessages = mutableMapOf<String, Message>()
    private val localInputModerationMessages = mutableMapOf<String, Message>()
    private var locallyDeletedMessageIds: Set<String> = emptySet()

    private var stickerLibraryUserId: String? = null
    private var isStickerNetworkCallbackRegistered = false

    init {
        observeRealtimeEvents()
        observeRefreshRequests()
        fetchUserAvatarIfNeeded()
        // Registration can throw. The flag is set only after the call returns, so it stays false
        // unless the callback was really registered.
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(stickerNetworkCallback)
            isStickerNetworkCallbackRegistered = true
        }
    }

}
