/*
 * Holds the state of one chat's settings screen and saves each change through the repositories.
 * load(chatId) must run first. It sets chatId, which each save action reads and returns early
 * without. It also starts the settings fetch, the voice option fetch and an observer on
 * ChatSourceStore that fills in the character fields. Most update methods write the new value into
 * _uiState at once, send it to ChatRepository, then either apply the server's reply or restore the
 * values captured before the change and set errorMessage. Successful writes ask
 * ChatRefreshCoordinator to refresh the chat detail or the list. The top-level functions map
 * server and user values onto the fixed strings the state uses.
 */
package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.VoiceOption
import com.meldabex.moodly.data.repository.CharacterRepository
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.ChatSettingsStore
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. That exceeds Int's
 * maximum of 2,147,483,647, so the product is computed in Long from the first factor.
 */
private const val RECENT_HISTORY_WINDOW_MILLIS = 30L * 24L * 60L * 60L * 1000L

/**
 * Turns one of the user's own voices into a selectable option tagged as cloned. Returns null when
 * the trimmed id is blank, the provider is a mock one, or the status is anything other than ready
 * (case-insensitive). A blank name falls back to the id, so id " v9 " with name "" becomes id and
 * name "v9".
 */
internal fun MyVoiceItem.toVoiceOption(): VoiceOption? {
    val safeId = id.trim().takeIf { it.isNotBlank() } ?: return null
    // The provider comparison ignores case and surrounding whitespace; a null provider passes this
    // check.
    val normalizedProvider = provider?.trim()?.lowercase()
    // Mock voices are never offered as options.
    if (normalizedProvider == "mock" || normalizedProvider == "mock_clone") {
        return null
    }
    if (!status.equals("ready", ignoreCase = true)) {
        return null
    }
    return VoiceOption(
        id = safeId,
        name = name.trim().ifBlank { safeId },
        gender = gender,
        previewUrl = previewUrl,
        type = "cloned",
        sampleText = sampleText
    )
}

/**
 * Copies a server settings response into the state through the same normalizers, and clears
 * errorMessage. The frequency is derived after the voice id. So a response with a blank voiceId
 * and frequency "always" yields voiceId null and frequency "never". imageViewMode is copied
 * unchanged.
 */
internal fun applySettings(state: ChatSettingsUiState, settings: ChatSettingsResponse): ChatSettingsUiState {
    val resolvedVoiceId = normalizeVoiceId(settings.voiceId)
    return state.copy(
        voiceId = resolvedVoiceId,
        voiceFrequency = normalizeVoiceFrequencyForVoice(
            voiceId = resolvedVoiceId,
            value = settings.voiceFrequency
        ),
        imageViewMode = settings.imageViewMode,
        replyMode = normalizeReplyMode(settings.replyMode),
        stickerFrequency = normalizeStickerFrequency(settings.stickerFrequency),
        pokeReceiveSuffix = normalizePokeSuffix(settings.pokeReceiveSuffix),
        pokeSendSuffix = normalizePokeSuffix(settings.pokeSendSuffix),
        chatBackground = normalizeChatBackground(settings.chatBackground),
        errorMessage = null
    )
}

/**
 * Blank or whitespace-only ids become null, so null is the single representation of "no voice".
 */
internal fun normalizeVoiceId(value: String?): String? =
    value?.trim()?.takeIf { it.isNotBlank() }

/**
 * Confirms a disable request. The response counts as disabled when it has no voice id, or a
 * frequency that normalizes to never, such as " OFF ".
 */
internal fun isVoiceDisabled(settings: ChatSettingsResponse): Boolean {
    return normalizeVoiceId(settings.voiceId) == null ||
        normalizeVoiceFrequency(settings.voiceFrequency) == "never"
}

/**
 * Maps free-form input onto four values. The synonyms off and none become never. Null, blank or
 * unknown input such as "rarely" becomes sometimes.
 */
internal fun normalizeVoiceFrequency(value: String?): String {
    return when (value?.trim()?.lowercase()) {
        "always" -> "always"
        "often" -> "often"
        "never", "off", "none" -> "never"
        else -> "sometimes"
    }
}

/**
 * Without a voice the frequency is forced to never, whatever the stored value; otherwise the plain
 * normalization applies.
 */
internal fun normalizeVoiceFrequencyForVoice(voiceId: String?, value: String?): String {
    if (voiceId.isNullOrBlank()) return "never"
    return normalizeVoiceFrequency(value)
}

/**
 * Keeps only action, wechat or novel after trimming. The check is case-sensitive, so "Novel" falls
 * back to action, as does null.
 */
internal fun normalizeReplyMode(value: String?): String =
    value?.trim()?.takeIf { it == "action" || it == "wechat" || it == "novel" } ?: "action"

/**
 * Any non-empty value is kept after lowercasing, even one outside a known set; only null or blank
 * input becomes moderate.
 */
internal fun normalizeStickerFrequency(value: String?): String =
    value?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: "moderate"

/**
 * Trims, then keeps at most the first 60 characters. Null becomes an empty string, which is stored
 * like any other suffix.
 */
internal fun normalizePokeSuffix(value: String?): String =
    value?.trim()?.take(60).orEmpty()

/**
 * Blank or null backgrounds fall back to the white color string. Any other value, whether a color
 * or a URL, is kept trimmed.
 */
internal fun normalizeChatBackground(value: String?): String =
    value?.trim()?.takeIf { it.isNotBlank() } ?: "#FFFFFF"

/**
 * Shortens a chat id for log text to its last 8 characters: "chat_0012345678" gives "12345678". A
 * blank id gives unknown.
 */
internal fun chatSettingsLogId(chatId: String): String =
    chatId.trim().takeLast(8).ifBlank { "unknown" }

/**
 * Log form of an optional voice id: the trimmed id, or none when it is null or blank.
 */
internal fun String?.voiceLogValue(): String =
    this?.trim()?.takeIf { it.isNotBlank() } ?: "none"

/**
 * Falls back to a fixed placeholder label when the character name is blank.
 */
internal fun ChatItem.displayCharacterName(): String =
    character_name.takeIf { it.isNotBlank() } ?: "聊天对象"

internal fun logChatVoiceSettings(message: String) {}

/**
 * Built by Hilt. ChatSourceStore is a singleton, so edits made here through it reach every other
 * observer of that store.
 */
@HiltViewModel
class ChatSettingsViewModel @Inject constructor(
    internal val chatRepository: ChatRepository,
    private val chatSettingsStore: ChatSettingsStore,
    private val chatRefreshCoordinator: ChatRefreshCoordinator,
    private val chatSourceStore: ChatSourceStore,
    private val characterRepository: CharacterRepository,
    private val userRepository: UserRepository,
    private val messageRepository: MessageRepository
) : BaseViewModel() {

    /**
     * Single holder of screen state. Every change goes through update, so coroutines finishing
     * concurrently each apply their copy to the latest value. The
     * ChatSettingsViewModelObserveChatSourceClosure1x1 collector writes to it directly.
     */
    internal val _uiState = MutableStateFlow(ChatSettingsUiState())
    val uiState: StateFlow<ChatSettingsUiState> = _uiState.asStateFlow()

    /**
     * The running collector of the chat source flow; it is replaced on each load and cancelled in
     * onCleared.
     */
    private var chatSourceJob: Job? = null

    /**
     * True only after fetchSettings has succeeded for the current load. It is reset at the start
     * of each load and stays false after a failed fetch. updatePokeSuffixes refuses to save while
     * it is false.
     */
    private var settingsLoaded = false

    /**
     * Starts the source observer and independent coroutines for the settings fetch, the chat
     * lookup and, when the voice flag is on, the voice options. They finish in any order.
     */
    fun load(chatId: String) {
        settingsLoaded = false
        // The locally stored pinned flag is shown at once. The observer overwrites isPinned with
        // the chat item's is_pinned once the store holds that chat.
        val local = chatSettingsStore.preference(chatId)
        _uiState.update { it.copy(chatId = chatId, isPinned = local.isPinned, errorMessage = null) }
        observeChatSource(chatId)

        viewModelScope.launch {
            when (val result = chatRepository.fetchSettings(chatId)) {
                is Resource.Success -> {
                    val voiceId = normalizeVoiceId(result.data.voiceId)
                    _uiState.update {
                        it.copy(
                            voiceId = voiceId,
                            voiceFrequency = normalizeVoiceFrequencyForVoice(voiceId, result.data.voiceFrequency),
                            imageViewMode = result.data.imageViewMode,
                            replyMode = normalizeReplyMode(result.data.replyMode),
                            stickerFrequency = normalizeStickerFrequency(result.data.stickerFrequency),
                            pokeReceiveSuffix = normalizePokeSuffix(result.data.pokeReceiveSuffix),
                            pokeSendSuffix = normalizePokeSuffix(result.data.pokeSendSuffix),
                            chatBackground = normalizeChatBackground(result.data.chatBackground)
                        )
                    }
                    // Set only after the state holds server values, so poke suffix edits compare
                    // against fetched data.
                    settingsLoaded = true
                }

                is Resource.Error -> _uiState.update {
                    it.copy(errorMessage = result.message ?: "聊天设置加载失败")
                }

                else -> Unit
            }
        }

        if (AppFeatureFlags.voiceFeatureEnabled) {
            loadVoiceOptions()
        }

        // Upserting the fetched chat into the shared store triggers the observer started above,
        // which fills in the character fields and share availability. A Success with null data
        // changes nothing.
        viewModelScope.launch {
            when (val result = chatRepository.findChatById(chatId)) {
                is Resource.Success -> result.data?.let(chatSourceStore::upsert)
                else -> Unit
            }
        }
    }

    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Fetches system voices and the user's own voices, then replaces voiceOptions with the merged
     * list.
     */
    private fun loadVoiceOptions() {
        if (!AppFeatureFlags.voiceFeatureEnabled) {
            return
        }
        // Skips a new request while one is running; the flag is set inside the coroutine and
        // cleared once both results arrive.
        if (_uiState.value.isVoiceOptionsLoading) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isVoiceOptionsLoading = true) }
            // Both requests start before either is awaited, so they run concurrently.
            val systemResult = async(block = ChatSettingsViewModelLoadVoiceOptionsSystemResultDeferredClosure1x1(this@ChatSettingsViewModel))
            val myResult = async(block = ChatSettingsViewModelLoadVoiceOptionsMyVoiceResultDeferredClosure1x1(this@ChatSettingsViewModel))
            // A failed or non-success result from either source becomes an empty list for that
            // source, and the other source's voices are still shown.
            val systemVoices = (systemResult.await() as? Resource.Success)?.data.orEmpty()
            val myVoices = (myResult.await() as? Resource.Success)?.data
                .orEmpty()
                .mapNotNull { it.toVoiceOption() }
            // System voices come first, so distinctBy keeps the system entry when ids collide. For
            // example, system [a, b] and own [b, c] give [a, b (system), c]. Blank ids are
            // dropped.
            val merged = (systemVoices + myVoices)
                .filter { it.id.isNotBlank() }
                .distinctBy { it.id }
            _uiState.update { it.copy(isVoiceOptionsLoading = false, voiceOptions = merged) }
        }
    }

    /**
     * Adds or replaces one option and moves it to the front. With options [a, b, c], upserting a
     * new b yields [b, a, c]. Blank ids are ignored.
     */
    fun upsertVoiceOption(option: VoiceOption) {
        if (option.id.isBlank()) return
        _uiState.update { state ->
            val merged = listOf(option) + state.voiceOptions.filterNot { it.id == option.id }
            state.copy(voiceOptions = merged.distinctBy { it.id })
        }
    }

    fun togglePinned() {
        val chatId = _uiState.value.chatId ?: return
        val nextPinned = !_uiState.value.isPinned
        viewModelScope.launch {
            // Persists the pin locally first, then mirrors it into the screen state and into the
            // shared chat item, which changes only if the store holds that chat. Then it asks the
            // chat list to refresh.
            chatSettingsStore.setPinned(chatId, nextPinned)
            _uiState.update { it.copy(isPinned = nextPinned) }
            chatSourceStore.updateChat(chatId) { it.copy(is_pinned = nextPinned) }
            chatRefreshCoordinator.requestListRefresh()
        }
    }

    /**
     * Selecting a voice turns voice replies on, and null or a blank id turns them off. Both paths
     * update the state before the request and restore the captured voice and frequency if the save
     * fails.
     */
    fun updateVoiceId(voiceId: String?) {
        if (!AppFeatureFlags.voiceFeatureEnabled) {
            return
        }
        val chatId = _uiState.value.chatId ?: return
        val normalizedVoiceId = normalizeVoiceId(voiceId)
        if (normalizedVoiceId == null) {
            val previousVoiceId = _uiState.value.voiceId
            val previousFrequency = _uiState.value.voiceFrequency
            // Voice is already off, so no request is sent.
            if (previousVoiceId == null && previousFrequency == "never") {
                return
            }
            _uiState.update { it.copy(voiceId = null, voiceFrequency = "never", errorMessage = null) }
            viewModelScope.launch {
                // The disable request sends no voice and frequency never.
                when (val result = chatRepository.updateVoiceSettings(chatId, null, "never", true)) {
                    is Resource.Success -> {
                        // A Success alone is not enough: the response itself must show no voice or
                        // a never frequency. Otherwise the previous values are restored with an
                        // error.
                        if (isVoiceDisabled(result.data)) {
                            logChatVoiceSettings(
                                "disable voice confirmed chat=${chatSettingsLogId(chatId)} " +
                                    "response=${result.data.voiceId.voiceLogValue()} freq=${result.data.voiceFrequency}"
                            )
                            _uiState.update {
                                applySettings(it, result.data).copy(
                                    voiceSettingsSuccessMessage = "语音已关闭，不会再主动发送语音"
                                )
                            }
                            // The detail refresh runs only after a confirmed disable; the rejected
                            // branch requests none.
                            chatRefreshCoordinator.requestDetailRefresh(chatId)
                        } else {
                            logChatVoiceSettings(
                                "disable voice rejected by response chat=${chatSettingsLogId(chatId)} " +
                                    "response=${result.data.voiceId.voiceLogValue()} freq=${result.data.voiceFrequency}"
                            )
                            _uiState.update {
                                it.copy(
                                    voiceId = previousVoiceId,
                                    voiceFrequency = previousFrequency,
                                    errorMessage = "语音关闭未生效，请重试"
                                )
                            }
                        }
                    }

                    is Resource.Error -> _uiState.update {
                        it.copy(
                            voiceId = previousVoiceId,
                            voiceFrequency = previousFrequency,
                            errorMessage = result.message ?: "语音设置保存失败"
                        )
                    }

                    is Resource.Loading -> Unit
                }
            }
            return
        }

        val previousVoiceId = _uiState.value.voiceId
        val previousFrequency = _uiState.value.voiceFrequency
        // Picking a voice while frequency is never turns voice back on at sometimes; any other
        // frequency is kept. Example: with voice v1 at never, picking v2 sends v2 with sometimes.
        val nextFrequency = if (previousFrequency == "never") "sometimes" else previousFrequency
        // Re-selecting the current voice at an enabled frequency sends nothing.
        if (previousVoiceId == normalizedVoiceId && previousFrequency == nextFrequency) {
            return
        }
        logChatVoiceSettings(
            "update voice start chat=${chatSettingsLogId(chatId)} from=${previousVoiceId.voiceLogValue()} " +
                "to=${normalizedVoiceId.voiceLogValue()} freq=$nextFrequency"
        )
        _uiState.update {
            it.copy(
                voiceId = normalizedVoiceId,
                voiceFrequency = nextFrequency,
                errorMessage = null
            )
        }
        viewModelScope.launch {
            when (val result = chatRepository.updateVoiceSettings(chatId, normalizedVoiceId, nextFrequency)) {
                is Resource.Success -> {
                    logChatVoiceSettings(
                        "update voice success chat=${chatSettingsLogId(chatId)} " +
                            "requested=${normalizedVoiceId.voiceLogValue()} response=${result.data.voiceId.voiceLogValue()} freq=${result.data.voiceFrequency}"
                    )
                    // The server reply replaces all settings fields through applySettings. So a
                    // reply with a different voice or frequency wins over the requested values.
                    _uiState.update { applySettings(it, result.data) }
                    chatRefreshCoordinator.requestDetailRefresh(chatId)
                }
                is Resource.Error -> {
                    logChatVoiceSettings(
                        "update voice failed chat=${chatSettingsLogId(chatId)} " +
                            "requested=${normalizedVoiceId.voiceLogValue()} message=${result.message.orEmpty()}"
                    )
                    _uiState.update {
                        it.copy(
                            voiceId = previousVoiceId,
                            voiceFrequency = previousFrequency,
                            errorMessage = result.message ?: "语音设置保存失败"
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Changes only the frequency of the current voice. With no voice selected, the state is forced
     * to never locally and no request is sent.
     */
    fun updateVoiceFrequency(frequency: String) {
        if (!AppFeatureFlags.voiceFeatureEnabled) {
            return
        }
        if (_uiState.value.voiceId.isNullOrBlank()) {
            _uiState.update { it.copy(voiceFrequency = "never", errorMessage = null) }
            return
        }
        val chatId = _uiState.value.chatId ?: return
        // Input is normalized first, so "off" and "never" are the same request, and an unchanged
        // value sends nothing.
        val normalizedFrequency = normalizeVoiceFrequency(frequency)
        val previousFrequency = _uiState.value.voiceFrequency
        if (previousFrequency == normalizedFrequency) {
            return
        }
        logChatVoiceSettings(
            "update frequency start chat=${chatSettingsLogId(chatId)} " +
                "voice=${_uiState.value.voiceId.voiceLogValue()} from=$previousFrequency to=$normalizedFrequency"
        )
        _uiState.update { it.copy(voiceFrequency = normalizedFrequency, errorMessage = null) }
        viewModelScope.launch {
            // Only the frequency is passed by name; the voice argument keeps ChatRepository's
            // default.
            when (val result = chatRepository.updateVoiceSettings(chatId, voiceFrequency = normalizedFrequency)) {
                is Resource.Success -> {
                    logChatVoiceSettings(
                        "update frequency success chat=${chatSettingsLogId(chatId)} " +
                            "voice=${result.data.voiceId.voiceLogValue()} freq=${result.data.voiceFrequency}"
                    )
                    // The confirmation message appears only when never was requested and the reply
                    // confirms voice is off. Every other success clears any earlier message.
                    val disabledByNever = normalizedFrequency == "never" && isVoiceDisabled(result.data)
                    _uiState.update {
                        applySettings(it, result.data).copy(
                            voiceSettingsSuccessMessage = if (disabledByNever) {
                                "语音已关闭，不会再主动发送语音"
                            } else {
                                null
                            }
                        )
                    }
                    chatRefreshCoordinator.requestDetailRefresh(chatId)
                }
                is Resource.Error -> {
                    logChatVoiceSettings(
                        "update frequency failed chat=${chatSettingsLogId(chatId)} " +
                            "message=${result.message.orEmpty()}"
                    )
                    _uiState.update {
                        it.copy(
                            voiceFrequency = previousFrequency,
                            errorMessage = result.message ?: "语音设置保存失败"
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Unlike the other updates, the state changes only after the server replies, and the mode is
     * stored exactly as returned, without normalization.
     */
    fun updateImageViewMode(mode: String) {
        val chatId = _uiState.value.chatId ?: return
        viewModelScope.launch {
            when (val result = chatRepository.updateImageViewMode(chatId, mode)) {
                is Resource.Success -> _uiState.update { it.copy(imageViewMode = result.data, errorMessage = null) }
                is Resource.Error -> _uiState.update {
                    it.copy(errorMessage = result.message ?: "图片查看偏好保存失败")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun updateReplyMode(mode: String) {
        val chatId = _uiState.value.chatId ?: return
        val normalizedMode = normalizeReplyMode(mode)
        // The previous mode is captured before the early update and restored on error. On success
        // the server's reply is normalized again.
        val previousMode = _uiState.value.replyMode
        if (previousMode == normalizedMode) return
        _uiState.update { it.copy(replyMode = normalizedMode, errorMessage = null) }
        viewModelScope.launch {
            when (val result = chatRepository.updateReplyMode(chatId, normalizedMode)) {
                is Resource.Success -> _uiState.update {
                    it.copy(replyMode = normalizeReplyMode(result.data), errorMessage = null)
                }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        replyMode = previousMode,
                        errorMessage = result.message ?: "回复模式保存失败"
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun updateStickerFrequency(frequency: String) {
        val chatId = _uiState.value.chatId ?: return
        // Any non-empty value passes normalization, so an unrecognized frequency is still sent to
        // the server.
        val normalizedFrequency = normalizeStickerFrequency(frequency)
        val previousFrequency = _uiState.value.stickerFrequency
        if (previousFrequency == normalizedFrequency) {
            return
        }
        _uiState.update { it.copy(stickerFrequency = normalizedFrequency, errorMessage = null) }
        viewModelScope.launch {
            when (val result = chatRepository.updateStickerFrequency(chatId, normalizedFrequency)) {
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(stickerFrequency = normalizeStickerFrequency(result.data), errorMessage = null)
                    }
                }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        stickerFrequency = previousFrequency,
                        errorMessage = result.message ?: "表情包偏好保存失败"
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun updatePokeSuffixes(receiveSuffix: String, sendSuffix: String) {
        val chatId = _uiState.value.chatId ?: return
        // Edits are blocked until load has fetched settings, so the no-change check and the
        // rollback values below come from the server rather than the initial state.
        if (!settingsLoaded) {
            _uiState.update { it.copy(errorMessage = "聊天设置未加载，请稍后重试") }
            return
        }
        // Both suffixes are trimmed and cut to 60 characters before the comparison, so adding only
        // trailing spaces sends nothing.
        val normalizedReceiveSuffix = normalizePokeSuffix(receiveSuffix)
        val normalizedSendSuffix = normalizePokeSuffix(sendSuffix)
        val previousReceiveSuffix = _uiState.value.pokeReceiveSuffix
        val previousSendSuffix = _uiState.value.pokeSendSuffix
        if (previousReceiveSuffix == normalizedReceiveSuffix && previousSendSuffix == normalizedSendSuffix) {
            return
        }
        _uiState.update {
            it.copy(
                pokeReceiveSuffix = normalizedReceiveSuffix,
                pokeSendSuffix = normalizedSendSuffix,
                errorMessage = null
            )
        }
        viewModelScope.launch {
            // Both suffixes are always sent together, even when only one changed.
            when (val result = chatRepository.updatePokeSuffixes(chatId, normalizedReceiveSuffix, normalizedSendSuffix)) {
                is Resource.Success -> _uiState.update { applySettings(it, result.data) }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        pokeReceiveSuffix = previousReceiveSuffix,
                        pokeSendSuffix = previousSendSuffix,
                        errorMessage = result.message ?: "拍一拍设置保存失败"
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * This is a two-step save: the image is uploaded, then the uploaded URL is set as the chat
     * background. Every Error branch clears isSavingWallpaper. A Loading result leaves it set.
     */
    fun saveChatBackground(fileName: String, bytes: ByteArray, mimeType: String) {
        val chatId = _uiState.value.chatId ?: return
        viewModelScope.launch {
            _uiState.update {
                it.copy(isSavingWallpaper = true, wallpaperSaveSucceeded = false, errorMessage = null)
            }
            when (val uploadResult = userRepository.uploadImage(fileName, bytes, mimeType)) {
                is Resource.Success -> {
                    val backgroundUrl = normalizeChatBackground(uploadResult.data)
                    when (val result = chatRepository.updateChatBackground(chatId, backgroundUrl)) {
                        is Resource.Success -> {
                            _uiState.update {
                                it.copy(
                                    chatBackground = normalizeChatBackground(result.data),
                                    isSavingWallpaper = false,
                                    wallpaperSaveSucceeded = true,
                                    errorMessage = null
                                )
                            }
                            chatRefreshCoordinator.requestDetailRefresh(chatId)
                        }
                        is Resource.Error -> _uiState.update {
                            it.copy(
                                isSavingWallpaper = false,
                                errorMessage = result.message ?: "壁纸保存失败"
                            )
                        }
                        is Resource.Loading -> Unit
                    }
                }

                is Resource.Error -> _uiState.update {
                    it.copy(
                        isSavingWallpaper = false,
                        errorMessage = uploadResult.message ?: "壁纸上传失败"
                    )
                }

                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Sets a background directly, such as a color or an existing URL. It uses the same saving
     * flags as saveChatBackground but has no upload step. Blank input is sent as the white
     * default.
     */
    fun updateChatBackground(backgroundUrl: String) {
        val chatId = _uiState.value.chatId ?: return
        viewModelScope.launch {
            _uiState.update {
                it.copy(isSavingWallpaper = true, wallpaperSaveSucceeded = false, errorMessage = null)
            }
            when (val result = chatRepository.updateChatBackground(chatId, normalizeChatBackground(backgroundUrl))) {
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            chatBackground = normalizeChatBackground(result.data),
                            isSavingWallpaper = false,
                            wallpaperSaveSucceeded = true,
                            errorMessage = null
                        )
                    }
                    chatRefreshCoordinator.requestDetailRefresh(chatId)
                }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        isSavingWallpaper = false,
                        errorMessage = result.message ?: "壁纸保存失败"
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun clearMessages() {
        val chatId = _uiState.value.chatId ?: return
        viewModelScope.launch {
            // isClearing covers the request. clearSucceeded stays true until consumeClearSucceeded
            // resets it.
            _uiState.update {
                it.copy(isClearing = true, clearSucceeded = false, errorMessage = null)
            }
            when (val result = chatRepository.deleteMessages(chatId)) {
                is Resource.Success -> {
                    _uiState.update { it.copy(isClearing = false, clearSucceeded = true) }
                    // Blanking the cached preview and unread count updates every observer of the
                    // shared store at once, before the requested list refresh completes.
                    chatSourceStore.updateChat(chatId) { it.copy(last_message = "", unread_count = 0) }
                    chatRefreshCoordinator.requestDetailRefresh(chatId)
                    chatRefreshCoordinator.requestListRefresh()
                }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        isClearing = false,
                        errorMessage = result.message ?: "清空聊天记录失败"
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun recoverRecentMessages() {
        val chatId = _uiState.value.chatId ?: return
        // The isRecoveringHistory check prevents overlapping requests; a second tap while one runs
        // is ignored.
        if (_uiState.value.isRecoveringHistory) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(isRecoveringHistory = true, historyRecoverySuccessMessage = null, errorMessage = null)
            }
            // The lower bound is 30 days before the call. At a clock of 3,000,000,000,000 ms it is
            // 2,997,408,000,000.
            val minTimestamp = System.currentTimeMillis() - RECENT_HISTORY_WINDOW_MILLIS
            when (val result = messageRepository.recoverRecentMessages(chatId, minTimestamp)) {
                is Resource.Success -> {
                    // result.data is a message count. A positive count picks the message that
                    // includes the number; zero picks the nothing-found message.
                    val message = if (result.data > 0) {
                        "已找回最近一个月的${result.data}条消息"
                    } else {
                        "最近一个月暂无可找回消息"
                    }
                    _uiState.update {
                        it.copy(isRecoveringHistory = false, historyRecoverySuccessMessage = message)
                    }
                    chatRefreshCoordinator.requestDetailRefresh(chatId)
                }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        isRecoveringHistory = false,
                        errorMessage = result.message ?: "历史消息找回失败，请稍后重试"
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * The consume functions reset a one-shot flag or message after the UI has shown it, so it does
     * not fire again on a later collection of uiState.
     */
    fun consumeClearSucceeded() {
        _uiState.update { it.copy(clearSucceeded = false) }
    }

    fun consumeHistoryRecoverySuccessMessage() {
        _uiState.update { it.copy(historyRecoverySuccessMessage = null) }
    }

    fun consumeVoiceSettingsSuccessMessage() {
        _uiState.update { it.copy(voiceSettingsSuccessMessage = null) }
    }

    fun consumeWallpaperSaveSucceeded() {
        _uiState.update { it.copy(wallpaperSaveSucceeded = false) }
    }

    override fun onCleared() {
        super.onCleared()
        chatSourceJob?.cancel()
    }

    private fun observeChatSource(chatId: String) {
        // Cancelling the previous job first keeps one chat observed at a time, so after a reload
        // with another chatId the old chat's updates cannot reach the state.
        chatSourceJob?.cancel()
        chatSourceJob = viewModelScope.launch {
            chatSourceStore.observe(chatId).collect(ChatSettingsViewModelObserveChatSourceClosure1x1(this@ChatSettingsViewModel))
        }
    }

    /**
     * Sharing is allowed only when the current user created the character and isSystem is not 1.
     * If fetching the detail fails, canShareRole keeps its previous value.
     */
    internal fun loadShareAvailability(characterUid: String) {
        // The source collector calls this on each changed chat item. Each call with a non-blank
        // uid makes a profile request and a character detail request.
        if (characterUid.isBlank()) return
        viewModelScope.launch {
            val currentUid = when (val result = userRepository.fetchProfile()) {
                is Resource.Success -> result.data.uid
                else -> ""
            }
            when (val result = characterRepository.fetchCharacterDetail(characterUid)) {
                is Resource.Success -> _uiState.update {
                    it.copy(canShareRole = result.data.creatorId == currentUid && result.data.isSystem != 1)
                }

                else -> Unit
            }
        }
    }
}
