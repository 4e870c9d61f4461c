/*
 * Holds the phone feature's state for one bound character as StateFlows: the door entry, the phone
 * home screen, per-app payloads, the pending unlock dialog and one pending UI event. bind resets
 * the per-character state and schedules refreshEntry. Door interactions send analytics through
 * report. openPhone and openApp fetch content, and openApp also copies server badges back into the
 * entry and home state. confirmUnlock posts a paid unlock and refetches the current app.
 * reportReturn sends the visit's viewed keys and unlocks, then refreshes the entry. Network
 * failures are caught: some are dropped, others become Toast events.
 */
package com.meldabex.moodly.ui.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.PhoneAppResponse
import com.meldabex.moodly.data.model.PhoneEntryEvent
import com.meldabex.moodly.data.model.PhoneEntryEventsRequest
import com.meldabex.moodly.data.model.PhoneEntryState
import com.meldabex.moodly.data.model.PhoneHomeResponse
import com.meldabex.moodly.data.model.PhoneReturnRequest
import com.meldabex.moodly.data.model.PhoneUnlockRequest
import com.meldabex.moodly.data.network.PhoneApiService
import com.meldabex.moodly.data.network.parseApiServiceError
import com.meldabex.moodly.data.network.toUserFacingMessage
import java.util.UUID
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 手机入口、手机主页与解锁流程的状态源。
 */
@HiltViewModel
class PhoneViewModel @Inject constructor(
    private val phoneApiService: PhoneApiService,
) : ViewModel() {

    /**
     * Null until the first successful fetch or a reply-supplied state; bind resets it to null.
     */
    private val _entryState = MutableStateFlow<PhoneEntryState?>(null)
    val entryState: StateFlow<PhoneEntryState?> = _entryState.asStateFlow()

    private val _home = MutableStateFlow<PhoneHomeResponse?>(null)
    val home: StateFlow<PhoneHomeResponse?> = _home.asStateFlow()

    private val _homeLoading = MutableStateFlow(false)
    val homeLoading: StateFlow<Boolean> = _homeLoading.asStateFlow()

    /**
     * Keyed by app key; entries accumulate across openApp calls and are cleared only by bind.
     */
    private val _appPayloads = MutableStateFlow<Map<String, PhoneAppResponse>>(emptyMap())
    val appPayloads: StateFlow<Map<String, PhoneAppResponse>> = _appPayloads.asStateFlow()

    /**
     * Several keys can be present at once, because each openApp call adds and removes only its own
     * key.
     */
    private val _appLoadingKeys = MutableStateFlow<Set<String>>(emptySet())
    val appLoadingKeys: StateFlow<Set<String>> = _appLoadingKeys.asStateFlow()

    private val _unlockTarget = MutableStateFlow<PhoneUnlockTarget?>(null)
    val unlockTarget: StateFlow<PhoneUnlockTarget?> = _unlockTarget.asStateFlow()

    private val _unlockLoading = MutableStateFlow(false)
    val unlockLoading: StateFlow<Boolean> = _unlockLoading.asStateFlow()

    /**
     * Holds one slot, so a new event replaces one the UI has not yet consumed; consumeUiEvent sets
     * it back to null.
     */
    private val _uiEvents = MutableStateFlow<PhoneUnlockUiEvent?>(null)
    val uiEvents: StateFlow<PhoneUnlockUiEvent?> = _uiEvents.asStateFlow()

    /**
     * An empty value means unbound; every network call except reportReturn's upload returns early
     * while it is blank.
     */
    private var characterId: String = ""
    /**
     * Kept so that refreshEntry can cancel a pending refresh; only the latest call ends up
     * fetching.
     */
    private var entryRefreshJob: Job? = null
    private var tooltipReported = false

    // 本次手机访问期间打开过的 App key,返回时随 reportReturn 上报。
    private val viewedAppKeys = mutableSetOf<String>()
    // 本次访问内付费解锁过的 targetId,返回时一并上报。
    private val unlockedIds = mutableSetOf<String>()
    // 正在展示的 app 页 key. unlock 成功后重新拉取这个 key.
    private val currentAppKey = MutableStateFlow<String?>(null)

    // 门铃曝光每个 id 只上报一次。
    private val reportedDoorbellIds = mutableSetOf<String>()

    /**
     * Clears per-character tracking only when the id changes, so rebinding the same character
     * keeps the loaded home and payloads.
     */
    fun bind(characterId: String) {
        // 特性开关：开关关闭时清空 entry 相关状态并停止 report。
        if (!AppFeatureFlags.phoneInspectEnabled) {
            // With the flag off, characterId is reset to empty, so a later bind to the same id
            // after the flag turns on runs the full reset.
            this.characterId = ""
            _entryState.value = null
            _home.value = null
            _appPayloads.value = emptyMap()
            return
        }
        if (this.characterId == characterId) return
        this.characterId = characterId
        reportedDoorbellIds.clear()
        tooltipReported = false
        viewedAppKeys.clear()
        unlockedIds.clear()
        _entryState.value = null
        _home.value = null
        _appPayloads.value = emptyMap()
        refreshEntry()
    }

    /** 拉一次入口状态（冷启动/角色切入）。 */
    fun refreshEntry() {
        val cid = characterId.takeIf { it.isNotBlank() } ?: return
        // Cancelling during the delay skips the fetch entirely. For example, bind followed by
        // reportReturn within 900 ms yields a single fetchEntry.
        entryRefreshJob?.cancel()
        entryRefreshJob = viewModelScope.launch {
            // delay 放到 runCatching 外面，只包住网络调用。
            delay(900)
            // On failure the previous entryState is left in place.
            runCatching { phoneApiService.fetchEntry(cid) }
                .onSuccess { _entryState.value = it }
        }
    }

    /**
     * 用对话回复里带回的入口状态直接覆盖 entryState。
     */
    fun applyEntryFromReply(entry: PhoneEntryState) {
        // Unlike refreshEntry, this works even while characterId is blank.
        _entryState.value = entry
    }

    // ── 门交互打点 ──────────────────────────

    private fun report(vararg events: PhoneEntryEvent) {
        // Fire-and-forget: events are dropped when unbound, and failures are swallowed.
        val cid = characterId.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            runCatching {
                phoneApiService.reportEntryEvents(
                    PhoneEntryEventsRequest(cid, events.toList())
                )
            }
        }
    }

    fun onDoorbellImpression(doorbellId: String) {
        // Set.add returns false for a repeat id, so each non-blank id is reported at most once per
        // bound character.
        if (doorbellId.isNotBlank() && reportedDoorbellIds.add(doorbellId)) {
            report(PhoneEntryEvent(type = "doorbell_impression", id = doorbellId))
        }
    }

    fun onDoorbellClick(doorbellId: String) {
        // Clicks are not deduplicated; each call sends an event.
        report(PhoneEntryEvent(type = "doorbell_click", id = doorbellId))
    }

    fun onDoorClick() {
        report(PhoneEntryEvent(type = "door_click"))
    }

    fun onShakePlayed() {
        report(PhoneEntryEvent(type = "shake_played"))
        // 摇完即开门:本地立即解锁。
        val state = _entryState.value ?: return
        // If either the entry or its door is null, the shake flag is not cleared locally.
        _entryState.value = state.copy(door = state.door?.copy(shake = false))
    }

    fun onTooltipShown() {
        // Reports once per bound character; bind resets the flag when the character changes.
        if (tooltipReported) return
        tooltipReported = true
        report(PhoneEntryEvent(type = "door_tooltip_shown"))
    }

    // ── 手机内导航 + 解锁 ───────────────────────────────────────

    /** 进手机本体:拉手机主页数据。 */
    fun openPhone() {
        val cid = characterId.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            _homeLoading.value = true
            runCatching { phoneApiService.fetchHome(cid) }
                .onSuccess { _home.value = it }
                .onFailure {
                    // The literal is used when toUserFacingMessage yields null.
                    _uiEvents.value = PhoneUnlockUiEvent.Toast(
                        it.toUserFacingMessage("手机没接过来,再试一次") ?: "手机没接过来,再试一次",
                    )
                }
            // Runs after success and failure alike, so the spinner always stops.
            _homeLoading.value = false
        }
    }

    /** 进入某个 App 的详情页：拉取该 App 的内容。 */
    fun openApp(key: String) {
        val cid = characterId.takeIf { it.isNotBlank() } ?: return
        // Recorded before the fetch so that confirmUnlock can refetch this app after an unlock or
        // a price change.
        currentAppKey.value = key
        viewedAppKeys += key
        viewModelScope.launch {
            _appLoadingKeys.value = _appLoadingKeys.value + key
            runCatching { phoneApiService.fetchApp(key, cid) }
                .onSuccess { response ->
                    _appPayloads.value = _appPayloads.value + (key to response)
                    // A response without badges leaves the entry and home badges unchanged.
                    response.badges?.let { badges ->
                        // 入口红点与主页角标以服务端返回的 badges 为准。
                        _entryState.value = _entryState.value?.let { cur ->
                            cur.copy(door = cur.door?.copy(badge = badges.doorTotal))
                        }
                        // Only the app whose key matches gets the new badge. A null home stays
                        // null.
                        _home.value = _home.value?.let { h ->
                            h.copy(apps = h.apps.map { if (it.key == key) it.copy(badge = badges.self) else it })
                        }
                    }
                }
                .onFailure {
                    _uiEvents.value = PhoneUnlockUiEvent.Toast(
                        it.toUserFacingMessage("加载失败,再点一次") ?: "加载失败,再点一次",
                    )
                }
            // Removes only this key, leaving other in-flight loads marked.
            _appLoadingKeys.value = _appLoadingKeys.value - key
        }
    }

    /** 弹锁条的确认弹窗 */
    fun requestUnlock(target: PhoneUnlockTarget) {
        _unlockTarget.value = target
    }

    fun dismissUnlock() {
        _unlockTarget.value = null
    }

    /**
     * Requires a bound character, a pending target and a non-null price; a target without a price
     * cannot be confirmed.
     */
    fun confirmUnlock() {
        val cid = characterId.takeIf { it.isNotBlank() } ?: return
        val target = _unlockTarget.value ?: return
        val price = target.lock.price ?: return
        // Blocks a second confirm while a previous unlock request is still running.
        if (_unlockLoading.value) return
        viewModelScope.launch {
            _unlockLoading.value = true
            runCatching {
                // A fresh clientRequestId is generated on every confirm, including retries after a
                // failure.
                phoneApiService.unlock(
                    PhoneUnlockRequest(
                        characterId = cid,
                        targetType = target.targetType,
                        targetId = target.targetId,
                        expectedPrice = price,
                        clientRequestId = UUID.randomUUID().toString(),
                    )
                )
            }.onSuccess { resp ->
                unlockedIds += target.targetId
                // Closes the dialog before the Unlocked event and the refetch of the current app.
                _unlockTarget.value = null
                _uiEvents.value = PhoneUnlockUiEvent.Unlocked(
                    targetType = target.targetType,
                    targetId = target.targetId,
                    balance = resp.balance,
                )
                // 重新拉一次当前 App key 的正文，换一份已解锁版本。
                currentAppKey.value?.let { openApp(it) }
            }.onFailure { error ->
                val code = error.parseApiServiceError()?.code
                // The error code chooses the outcome. CANDY_INSUFFICIENT closes the dialog and
                // asks for a recharge of price.candy. PRICE_CHANGED refetches the app and closes
                // the dialog. Any other code shows a toast and keeps the dialog open for a retry.
                when (code) {
                    "CANDY_INSUFFICIENT" -> {
                        _unlockTarget.value = null
                        _uiEvents.value = PhoneUnlockUiEvent.NeedRecharge(need = price.candy)
                    }
                    "PRICE_CHANGED" -> {
                        _uiEvents.value = PhoneUnlockUiEvent.Toast("价格变了,刷新一下再看")
                        currentAppKey.value?.let { openApp(it) }
                        _unlockTarget.value = null
                    }
                    else -> {
                        val msg = error.toUserFacingMessage("没解开,稍后再试") ?: "没解开,稍后再试"
                        _uiEvents.value = PhoneUnlockUiEvent.Toast(msg)
                    }
                }
            }
            // Cleared after either outcome, allowing another confirm.
            _unlockLoading.value = false
        }
    }

    fun consumeUiEvent() {
        _uiEvents.value = null
    }

    /**
     * 用户从手机视图返回聊天页时调用：上报本次 visit 期间浏览的 app
     * key 与已解锁 id。
     */
    fun reportReturn() {
        // Without a visit id nothing is sent, viewedAppKeys is kept and the entry is not
        // refreshed.
        val visitId = _home.value?.phoneVisitId?.takeIf { it.isNotBlank() } ?: return
        // Snapshots are taken before the coroutine starts, because viewedAppKeys is cleared right
        // after the launch.
        val appKeys = viewedAppKeys.toList()
        val unlocks = unlockedIds.toList()
        viewModelScope.launch {
            runCatching {
                phoneApiService.reportReturn(
                    PhoneReturnRequest(
                        phoneVisitId = visitId,
                        viewedKeys = appKeys,
                        unlockedIds = unlocks,
                    ),
                )
            }
        }
        // unlockedIds is not cleared here; it persists until the next bind, so later returns still
        // include earlier unlocks.
        viewedAppKeys.clear()
        // 回对话后刷一次入口状态。
        refreshEntry()
    }
}
