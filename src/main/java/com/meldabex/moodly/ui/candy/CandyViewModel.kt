/*
 * Backs the candy recharge screen by loading candy, voice card and voice call card packages plus
 * the rewarded ad config into one immutable CandyUiState. User actions become repository calls,
 * and their results are copied back into that state. Every purchase follows the same order: create
 * an order, hand the pay params to the UI, receive consumption or cancellation reports, then poll
 * the order status until it is paid or the attempts run out. The three product lines keep separate
 * selection, order id, pay channel, awaiting flag and success flag, so one flow does not clear
 * another. Analytics params are built from current state by small helpers, and voice features are
 * skipped or blanked when the voice flag is off.
 */
package com.meldabex.moodly.ui.candy

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.ads.RewardedAdCoordinator
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CandyPackage
import com.meldabex.moodly.data.model.VoiceCallCardPackage
import com.meldabex.moodly.data.model.VoiceCardPackage
import com.meldabex.moodly.data.repository.CandyRepository
import com.meldabex.moodly.data.repository.TaskCenterRepository
import com.meldabex.moodly.integration.analytics.AnalyticsSources
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt injects the four collaborators; all screen state lives in a single StateFlow, so the UI
 * renders from one snapshot.
 */
@HiltViewModel
class CandyViewModel @Inject constructor(
    private val candyRepository: CandyRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val taskCenterRepository: TaskCenterRepository,
    private val rewardedAdCoordinator: RewardedAdCoordinator,
) : ViewModel() {

    /**
     * This is the only mutable state holder. Each update reads the current value and writes a
     * copy. viewModelScope resumes on the main dispatcher, so the copies made by the coroutines
     * here are applied one after another.
     */
    private val _uiState = MutableStateFlow(CandyUiState())
    /**
     * This read-only view is exposed to the UI and reflects the latest copy written to _uiState.
     */
    val uiState: StateFlow<CandyUiState> = _uiState.asStateFlow()

    /**
     * The first load starts as soon as the ViewModel is created, so the screen gets data or a
     * loading flag before any user action.
     */
    init {
        loadPackages()
    }

    /**
     * Reloads everything the screen shows. The candy request runs first inside this coroutine. The
     * voice loads and the ad config refresh then each start their own coroutine, so they run
     * alongside one another and may finish in any order.
     */
    fun loadPackages() {
        viewModelScope.launch {
            // Clears any old error so that a retry starts with no stale message.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            when (val result = candyRepository.getPackages()) {
                is Resource.Success -> {
                    val data = result.data
                    // The candy selection is reset to the first package on every successful load,
                    // whereas the voice lists keep a selection that is still present. An empty
                    // list leaves no selection, and purchase() then does nothing.
                    val preferredPackage = data.packages.firstOrNull()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        balance = data.balance,
                        isFirstRecharge = data.isFirstRecharge,
                        packages = data.packages,
                        selectedPackageId = preferredPackage?.packageId,
                    )
                }
                is Resource.Error -> {
                    // Packages, balance and selection from an earlier load stay in place; only the
                    // loading flag and the message change. A null message is replaced by fixed
                    // fallback text.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message ?: "加载失败",
                    )
                }
                is Resource.Loading -> Unit
            }

            // The flag is read on every load, so voice state follows its value at load time.
            if (AppFeatureFlags.voiceFeatureEnabled) {
                loadVoiceCardPackages()
                loadVoiceCallCardPackages()
            } else {
                // With voice off, balances and lists are blanked and selections are nulled, so no
                // stale voice product can be shown or bought.
                _uiState.value = _uiState.value.copy(
                    voiceCardBalance = 0,
                    voiceCardPackages = emptyList(),
                    selectedVoiceCardPackageId = null,
                    voiceCallSecondsBalance = 0,
                    voiceCallPackages = emptyList(),
                    selectedVoiceCallPackageId = null,
                )
            }
            // This is called after the branches above but launches its own coroutine, so its
            // result may land before or after the voice lists.
            refreshRewardedAdConfig()
        }
    }

    /**
     * The rewarded ad entry is kept only when the server config has the feature on and a non-blank
     * placement id. Anything else, including a failed request, stores null and hides it.
     */
    fun refreshRewardedAdConfig() {
        viewModelScope.launch {
            when (val result = taskCenterRepository.getRewardedAdConfig()) {
                is Resource.Success -> {
                    val config = result.data
                    _uiState.value = _uiState.value.copy(
                        rewardedAd = config.takeIf { it.featureEnabled && it.placementId.isNotBlank() },
                    )
                }
                is Resource.Error -> _uiState.value = _uiState.value.copy(rewardedAd = null)
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Shows one rewarded ad, then resyncs config, balance and packages. It returns early when no
     * usable config is stored, when the config's own enabled flag is off, or while a previous ad
     * is still showing.
     */
    fun watchRewardedAd(activity: Activity) {
        val config = _uiState.value.rewardedAd ?: return
        // enabled is checked here, while featureEnabled was checked when the config was stored, so
        // both must hold.
        if (!config.enabled || _uiState.value.isWatchingRewardedAd) return
        viewModelScope.launch {
            // The watching flag makes later calls stop at the guard above until it is reset below.
            _uiState.value = _uiState.value.copy(isWatchingRewardedAd = true, errorMessage = null)
            // The coordinator suspends until the ad finishes. Completed falls through to the
            // resync; Unavailable shows its message and stops.
            when (val result = rewardedAdCoordinator.show(activity, config)) {
                RewardedAdCoordinator.Result.Completed -> Unit
                is RewardedAdCoordinator.Result.Unavailable -> {
                    _uiState.value = _uiState.value.copy(
                        isWatchingRewardedAd = false,
                        errorMessage = result.message,
                    )
                    // Skips the resync, since no ad was watched.
                    return@launch
                }
            }
            // The watching flag is dropped before the network refresh, so the UI no longer sees an
            // ad in progress during the resync.
            _uiState.value = _uiState.value.copy(isWatchingRewardedAd = false)
            // A fresh config is fetched to learn the updated claimed count; any non-success result
            // gives null.
            val updatedConfig = when (val refreshed = taskCenterRepository.getRewardedAdConfig()) {
                is Resource.Success -> refreshed.data
                else -> null
            }
            // Unlike refreshRewardedAdConfig, a failed refresh here keeps the previously stored
            // config instead of clearing it.
            updatedConfig?.let {
                _uiState.value = _uiState.value.copy(
                    rewardedAd = it.takeIf { activeConfig ->
                        activeConfig.featureEnabled && activeConfig.placementId.isNotBlank()
                    },
                )
            }
            // Reloads balance and packages so the reward becomes visible. The selection is not
            // touched, and a failure is ignored.
            when (val packages = candyRepository.getPackages()) {
                is Resource.Success -> _uiState.value = _uiState.value.copy(
                    balance = packages.data.balance,
                    isFirstRecharge = packages.data.isFirstRecharge,
                    packages = packages.data.packages,
                )
                else -> Unit
            }
            // The reward is detected by comparing claimedToday before and after the ad. Example:
            // before 2, after 3 and dailyLimit 5 give used 3, remaining 2 and the success toast.
            // If the refresh failed, latest is the old config, used stays 2 and the neutral toast
            // is shown. remaining never drops below 0.
            val latest = updatedConfig ?: config
            val used = latest.claimedToday.takeIf { it > config.claimedToday } ?: config.claimedToday
            val remaining = (latest.dailyLimit - used).coerceAtLeast(0)
            // The candy amount in the toast comes from the config captured before the ad, not from
            // the refreshed one.
            _uiState.value = _uiState.value.copy(
                rewardedAdToast = if (used > config.claimedToday) {
                    "糖果已到账 +${config.rewardCandy}，今日剩余 $remaining 次"
                } else {
                    "广告已关闭，奖励到账后会自动同步"
                },
            )
        }
    }

    /**
     * Drops the toast so the next state emission no longer carries it.
     */
    fun clearRewardedAdToast() {
        _uiState.value = _uiState.value.copy(rewardedAdToast = null)
    }

    /**
     * Refreshes the voice card balance and list. The current selection is kept when its id is
     * still in the new list; otherwise it falls back to the first package, or null when the list
     * is empty.
     */
    fun loadVoiceCardPackages() {
        // The flag is checked here as well as in loadPackages, so direct calls such as the one
        // from clearVoiceCardPurchaseSuccess also respect it.
        if (!AppFeatureFlags.voiceFeatureEnabled) return
        viewModelScope.launch {
            when (val result = candyRepository.getVoiceCardPackages()) {
                is Resource.Success -> {
                    val data = result.data
                    val currentSelectedId = _uiState.value.selectedVoiceCardPackageId
                    _uiState.value = _uiState.value.copy(
                        voiceCardBalance = data.voiceCardBalance,
                        voiceCardPackages = data.packages,
                        selectedVoiceCardPackageId = currentSelectedId
                            ?.takeIf { selectedId ->
                                data.packages.any { it.packageId == selectedId }
                            }
                            ?: data.packages.firstOrNull()?.packageId,
                    )
                }
                is Resource.Error -> {
                    if (_uiState.value.voiceCardPackages.isEmpty()) {
                        // Do NOT overwrite errorMessage if we already have packages loaded.
                        _uiState.value = _uiState.value.copy(
                            errorMessage = result.message ?: "音色卡商品加载失败",
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Uses the same selection rule as the voice card list, except that without a kept selection
     * the default comes from preferredVoiceCallPackage instead of the first entry.
     */
    fun loadVoiceCallCardPackages() {
        if (!AppFeatureFlags.voiceFeatureEnabled) return
        viewModelScope.launch {
            when (val result = candyRepository.getVoiceCallCardPackages()) {
                is Resource.Success -> {
                    val data = result.data
                    val currentSelectedId = _uiState.value.selectedVoiceCallPackageId
                    _uiState.value = _uiState.value.copy(
                        voiceCallSecondsBalance = data.voiceCallSecondsBalance,
                        voiceCallPackages = data.packages,
                        selectedVoiceCallPackageId = currentSelectedId
                            ?.takeIf { selectedId ->
                                data.packages.any { it.packageId == selectedId }
                            }
                            ?: preferredVoiceCallPackage(data.packages)?.packageId,
                    )
                }
                is Resource.Error -> {
                    // An error only surfaces when there is no list to show; with a list already
                    // loaded, the old data stays and no message is set.
                    if (_uiState.value.voiceCallPackages.isEmpty()) {
                        _uiState.value = _uiState.value.copy(
                            errorMessage = result.message ?: "语音通话卡商品加载失败",
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * The selection is stored even if the id is not in the list. The click event is sent only when
     * a matching package exists, together with its zero-based position.
     */
    fun selectPackage(packageId: String) {
        _uiState.value = _uiState.value.copy(selectedPackageId = packageId)
        _uiState.value.packages.firstOrNull { it.packageId == packageId }?.let { pkg ->
            analyticsTracker.track(
                "candy_package_click",
                candyParams(pkg) + mapOf("position" to packagePosition(pkg)),
            )
        }
    }

    /**
     * Unlike selectPackage, this sends no analytics and stores the id as given.
     */
    fun selectVoiceCallPackage(packageId: String) {
        _uiState.value = _uiState.value.copy(selectedVoiceCallPackageId = packageId)
    }

    fun toggleAgreedToTerms() {
        _uiState.value = _uiState.value.copy(
            agreedToTerms = !_uiState.value.agreedToTerms,
        )
    }

    /**
     * The chosen channel is read at purchase time and sent to the order API as its apiValue. It is
     * also the default pay_type in the params helpers.
     */
    fun selectPayChannel(payChannel: CandyPayChannel) {
        _uiState.value = _uiState.value.copy(selectedPayChannel = payChannel)
    }

    /**
     * Starts a candy order for the selected package and does nothing without a selection. The
     * click event is sent before the request, so it is recorded even when order creation fails.
     */
    fun purchase() {
        val packageId = _uiState.value.selectedPackageId ?: return
        val payChannel = _uiState.value.selectedPayChannel
        analyticsTracker.track(
            "candy_pay_click",
            candyParams(selectedPackage(), payChannel = payChannel) + mapOf("button_name" to "buy_now"),
        )
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPurchasing = true, errorMessage = null)
            // The channel captured before launch is used both for the request and for the stored
            // order channel, so a later channel change does not alter this order.
            when (val result = candyRepository.createOrder(packageId, payChannel.apiValue)) {
                is Resource.Success -> {
                    // Success hands payParams to the UI and marks the order as awaiting
                    // confirmation. Polling is started separately through pollOrderStatus or
                    // confirmPendingOrderIfNeeded.
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        orderPayParams = result.data.payParams,
                        orderPayChannel = payChannel,
                        orderId = result.data.orderId,
                        awaitingPaymentConfirmation = true,
                    )
                }
                is Resource.Error -> {
                    // The fail event and the error message use the same fallback text when the
                    // server gives no message.
                    analyticsTracker.track(
                        "candy_pay_fail",
                        candyParams(selectedPackage(), payChannel = payChannel) + mapOf(
                            "result" to "fail",
                            "fail_reason" to (result.message ?: "创建订单失败"),
                        ),
                    )
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        errorMessage = result.message ?: "创建订单失败",
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Creates a voice card order. The package id falls back from the selection, to the first
     * listed package, to a fixed id, so with voice on an order request is sent even when the list
     * is empty.
     */
    fun purchaseVoiceCard() {
        if (!AppFeatureFlags.voiceFeatureEnabled) return
        val packageId = _uiState.value.selectedVoiceCardPackageId
            ?: _uiState.value.voiceCardPackages.firstOrNull()?.packageId
            ?: "voice_card_1"
        val payChannel = _uiState.value.selectedPayChannel
        // The package is looked up by the resolved id. With the fixed fallback id and no matching
        // package this is null, and voiceCardParams fills in its own defaults.
        val selectedPackage = selectedVoiceCardPackage(packageId)
        analyticsTracker.track(
            "candy_pay_click",
            voiceCardParams(selectedPackage, payChannel = payChannel) + mapOf("button_name" to "buy_voice_card"),
        )
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPurchasing = true, errorMessage = null)
            when (val result = candyRepository.createVoiceCardOrder(packageId, payChannel.apiValue)) {
                is Resource.Success -> {
                    // Only the voice card fields are written, so a pending candy order is left as
                    // it was.
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        voiceCardOrderPayParams = result.data.payParams,
                        voiceCardOrderPayChannel = payChannel,
                        voiceCardOrderId = result.data.orderId,
                        awaitingVoiceCardPaymentConfirmation = true,
                    )
                }
                is Resource.Error -> {
                    analyticsTracker.track(
                        "candy_pay_fail",
                        voiceCardParams(selectedPackage, payChannel = payChannel) + mapOf(
                            "result" to "fail",
                            "fail_reason" to (result.message ?: "创建订单失败"),
                        ),
                    )
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        errorMessage = result.message ?: "创建订单失败",
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Picks the selected voice call package, else the preferred one, else a fixed id with a null
     * package for analytics.
     */
    fun purchaseVoiceCallCard() {
        if (!AppFeatureFlags.voiceFeatureEnabled) return
        val selectedPackage = selectedVoiceCallPackage() ?: preferredVoiceCallPackage(_uiState.value.voiceCallPackages)
        val packageId = selectedPackage?.packageId ?: "voice_call_minutes_20"
        val payChannel = _uiState.value.selectedPayChannel
        analyticsTracker.track(
            "candy_pay_click",
            voiceCallParams(selectedPackage, payChannel = payChannel) + mapOf("button_name" to "buy_voice_call_card"),
        )
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPurchasing = true, errorMessage = null)
            when (val result = candyRepository.createVoiceCallCardOrder(packageId, payChannel.apiValue)) {
                is Resource.Success -> {
                    // Mirrors the candy success branch but writes the voice call order fields and
                    // awaiting flag.
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        voiceCallOrderPayParams = result.data.payParams,
                        voiceCallOrderPayChannel = payChannel,
                        voiceCallOrderId = result.data.orderId,
                        awaitingVoiceCallPaymentConfirmation = true,
                    )
                }
                is Resource.Error -> {
                    // Sends the same fail event name as the other products; product_type in the
                    // params tells them apart.
                    analyticsTracker.track(
                        "candy_pay_fail",
                        voiceCallParams(selectedPackage, payChannel = payChannel) + mapOf(
                            "result" to "fail",
                            "fail_reason" to (result.message ?: "创建订单失败"),
                        ),
                    )
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        errorMessage = result.message ?: "创建订单失败",
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Clears only the pay params so a later emission does not carry them again. The order id and
     * awaiting flag stay for polling.
     */
    fun onPayParamsConsumed() {
        _uiState.value = _uiState.value.copy(orderPayParams = null)
    }

    /**
     * Plays the same role for the voice card order.
     */
    fun onVoiceCardPayParamsConsumed() {
        _uiState.value = _uiState.value.copy(voiceCardOrderPayParams = null)
    }

    fun onVoiceCallPayParamsConsumed() {
        _uiState.value = _uiState.value.copy(voiceCallOrderPayParams = null)
    }

    /**
     * Polls the candy order up to 10 times, waiting 2000 ms before each request, which is about 20
     * seconds plus request time. Errors and any status other than paid move on to the next
     * attempt. Returns at once when there is no order id.
     */
    fun pollOrderStatus() {
        val orderId = _uiState.value.orderId ?: return
        val payChannel = _uiState.value.orderPayChannel
        viewModelScope.launch {
            repeat(10) {
                delay(2000)
                when (val result = candyRepository.getOrderStatus(orderId)) {
                    is Resource.Success -> {
                        // Only the exact status string paid ends polling.
                        if (result.data.status == "paid") {
                            analyticsTracker.track(
                                "candy_pay_success",
                                candyParams(selectedPackage(), payChannel = payChannel) + mapOf("result" to "success"),
                            )
                            // The new balance comes from the order status, not from a package
                            // reload; clearPurchaseSuccess reloads packages later.
                            _uiState.value = _uiState.value.copy(
                                balance = result.data.newBalance,
                                awaitingPaymentConfirmation = false,
                                purchaseSuccess = true,
                            )
                            return@launch
                        }
                    }
                    else -> Unit
                }
            }
            // This is reached only after all 10 attempts pass without paid. The awaiting flag
            // stays true and purchaseSuccess stays false, so confirmPendingOrderIfNeeded will poll
            // again on its next call.
            _uiState.value = _uiState.value.copy(errorMessage = "支付结果确认超时，请稍后查看")
            analyticsTracker.track(
                "candy_pay_fail",
                candyParams(selectedPackage(), payChannel = payChannel) + mapOf(
                    "result" to "timeout",
                    "fail_reason" to "支付结果确认超时",
                ),
            )
        }
    }

    /**
     * Runs the same loop as pollOrderStatus for voice card orders; success sets voiceCardBalance
     * from newVoiceCardBalance.
     */
    fun pollVoiceCardOrderStatus() {
        val orderId = _uiState.value.voiceCardOrderId ?: return
        val payChannel = _uiState.value.voiceCardOrderPayChannel
        viewModelScope.launch {
            repeat(10) {
                delay(2000)
                when (val result = candyRepository.getVoiceCardOrderStatus(orderId)) {
                    is Resource.Success -> {
                        if (result.data.status == "paid") {
                            analyticsTracker.track(
                                "candy_pay_success",
                                voiceCardParams(selectedVoiceCardPackage(), payChannel = payChannel) + mapOf("result" to "success"),
                            )
                            _uiState.value = _uiState.value.copy(
                                voiceCardBalance = result.data.newVoiceCardBalance,
                                awaitingVoiceCardPaymentConfirmation = false,
                                voiceCardPurchaseSuccess = true,
                            )
                            return@launch
                        }
                    }
                    else -> Unit
                }
            }
            // A timeout leaves awaitingVoiceCardPaymentConfirmation set, so a later
            // confirmPendingOrderIfNeeded call retries.
            _uiState.value = _uiState.value.copy(errorMessage = "支付结果确认超时，请稍后查看")
            analyticsTracker.track(
                "candy_pay_fail",
                voiceCardParams(selectedVoiceCardPackage(), payChannel = payChannel) + mapOf(
                    "result" to "timeout",
                    "fail_reason" to "支付结果确认超时",
                ),
            )
        }
    }

    /**
     * Runs the same loop for voice call orders; the balance written here is counted in seconds.
     */
    fun pollVoiceCallOrderStatus() {
        val orderId = _uiState.value.voiceCallOrderId ?: return
        val payChannel = _uiState.value.voiceCallOrderPayChannel
        viewModelScope.launch {
            repeat(10) {
                delay(2000)
                when (val result = candyRepository.getVoiceCallCardOrderStatus(orderId)) {
                    is Resource.Success -> {
                        if (result.data.status == "paid") {
                            analyticsTracker.track(
                                "candy_pay_success",
                                voiceCallParams(selectedVoiceCallPackage(), payChannel = payChannel) + mapOf("result" to "success"),
                            )
                            _uiState.value = _uiState.value.copy(
                                voiceCallSecondsBalance = result.data.newVoiceCallSecondsBalance,
                                awaitingVoiceCallPaymentConfirmation = false,
                                voiceCallPurchaseSuccess = true,
                            )
                            return@launch
                        }
                    }
                    else -> Unit
                }
            }
            // All three flows share this timeout message, so the shown text does not say which
            // product timed out.
            _uiState.value = _uiState.value.copy(errorMessage = "支付结果确认超时，请稍后查看")
            analyticsTracker.track(
                "candy_pay_fail",
                voiceCallParams(selectedVoiceCallPackage(), payChannel = payChannel) + mapOf(
                    "result" to "timeout",
                    "fail_reason" to "支付结果确认超时",
                ),
            )
        }
    }

    /**
     * Starts a fresh transaction list for the given type at page 1. The list is emptied and the
     * page reset before the request, so a failure leaves an empty list with hasMoreTransactions
     * unchanged.
     */
    fun loadTransactions(type: String = "all") {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                transactions = emptyList(),
                transactionPage = 1,
                isLoadingTransactions = true,
            )
            when (val result = candyRepository.getTransactions(type = type, page = 1)) {
                is Resource.Success -> {
                    // A full page means more rows may follow. With pageSize 20, 20 rows set
                    // hasMore to true and 13 set it to false; an exactly full last page costs one
                    // extra request that returns nothing.
                    _uiState.value = _uiState.value.copy(
                        balance = result.data.balance,
                        transactions = result.data.list,
                        hasMoreTransactions = result.data.list.size >= result.data.pageSize,
                        isLoadingTransactions = false,
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(isLoadingTransactions = false)
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Appends the next page. The type is not kept in state, so the caller must pass the same type
     * as the last loadTransactions call. Skipped while a load is running or after a short page.
     */
    fun loadMoreTransactions(type: String = "all") {
        if (_uiState.value.isLoadingTransactions || !_uiState.value.hasMoreTransactions) return
        // Computed before launch from the last successful page. The counter only advances on
        // success, so a failed page is requested again next time.
        val nextPage = _uiState.value.transactionPage + 1
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingTransactions = true)
            when (val result = candyRepository.getTransactions(type = type, page = nextPage)) {
                is Resource.Success -> {
                    // Rows are appended in server order, with no de-duplication.
                    _uiState.value = _uiState.value.copy(
                        transactions = _uiState.value.transactions + result.data.list,
                        transactionPage = nextPage,
                        hasMoreTransactions = result.data.list.size >= result.data.pageSize,
                        isLoadingTransactions = false,
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(isLoadingTransactions = false)
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Clears only the message; loading and purchase flags are untouched.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Ends the wait so confirmPendingOrderIfNeeded no longer polls this order; a poll already
     * running is not stopped.
     */
    fun onPaymentCancelledOrFailed() {
        _uiState.value = _uiState.value.copy(awaitingPaymentConfirmation = false)
    }

    fun onVoiceCardPaymentCancelledOrFailed() {
        _uiState.value = _uiState.value.copy(awaitingVoiceCardPaymentConfirmation = false)
    }

    fun onVoiceCallPaymentCancelledOrFailed() {
        _uiState.value = _uiState.value.copy(awaitingVoiceCallPaymentConfirmation = false)
    }

    /**
     * Stores the normalized source that every params helper reads. The write happens only when the
     * value changes, so an identical state is not emitted.
     */
    fun setAnalyticsSource(source: String) {
        val normalized = AnalyticsSources.normalize(source)
        if (_uiState.value.analyticsSource != normalized) {
            _uiState.value = _uiState.value.copy(analyticsSource = normalized)
        }
    }

    /**
     * Records the source first, so later events from this screen carry the same entrance.
     * is_first_recharge is read at call time and may predate the first package load.
     */
    fun trackPageShow(source: String = "mine") {
        val normalized = AnalyticsSources.normalize(source)
        setAnalyticsSource(normalized)
        analyticsTracker.track(
            "candy_recharge_page_show",
            mapOf(
                "page" to "candy_page",
                "source" to normalized,
                "entrance" to normalized,
                "is_first_recharge" to _uiState.value.isFirstRecharge,
            ),
        )
    }

    /**
     * The default pay channel is the one stored when the order was created, not the one currently
     * selected. A null pkg falls back to the selected candy package.
     */
    fun trackPayStart(
        pkg: CandyPackage?,
        payChannel: CandyPayChannel = _uiState.value.orderPayChannel,
    ) {
        analyticsTracker.track("candy_pay_start", candyParams(pkg ?: selectedPackage(), payChannel = payChannel))
    }

    /**
     * reason may be null and is then sent as a null fail_reason.
     */
    fun trackPayCancel(
        pkg: CandyPackage?,
        reason: String? = null,
        payChannel: CandyPayChannel = _uiState.value.orderPayChannel,
    ) {
        analyticsTracker.track(
            "candy_pay_cancel",
            candyParams(pkg ?: selectedPackage(), payChannel = payChannel) + mapOf(
                "result" to "cancel",
                "fail_reason" to reason,
            ),
        )
    }

    /**
     * Builds the same params as the creation-failure and timeout events, with result fixed to
     * fail.
     */
    fun trackPayFail(
        pkg: CandyPackage?,
        reason: String? = null,
        payChannel: CandyPayChannel = _uiState.value.orderPayChannel,
    ) {
        analyticsTracker.track(
            "candy_pay_fail",
            candyParams(pkg ?: selectedPackage(), payChannel = payChannel) + mapOf(
                "result" to "fail",
                "fail_reason" to reason,
            ),
        )
    }

    /**
     * These are the voice card counterparts of the three candy events; they default to the voice
     * card order's channel and the current voice card selection.
     */
    fun trackVoiceCardPayStart(
        pkg: VoiceCardPackage?,
        payChannel: CandyPayChannel = _uiState.value.voiceCardOrderPayChannel,
    ) {
        analyticsTracker.track("candy_pay_start", voiceCardParams(pkg ?: selectedVoiceCardPackage(), payChannel = payChannel))
    }

    fun trackVoiceCardPayCancel(
        pkg: VoiceCardPackage?,
        reason: String? = null,
        payChannel: CandyPayChannel = _uiState.value.voiceCardOrderPayChannel,
    ) {
        analyticsTracker.track(
            "candy_pay_cancel",
            voiceCardParams(pkg ?: selectedVoiceCardPackage(), payChannel = payChannel) + mapOf(
                "result" to "cancel",
                "fail_reason" to reason,
            ),
        )
    }

    fun trackVoiceCardPayFail(
        pkg: VoiceCardPackage?,
        reason: String? = null,
        payChannel: CandyPayChannel = _uiState.value.voiceCardOrderPayChannel,
    ) {
        analyticsTracker.track(
            "candy_pay_fail",
            voiceCardParams(pkg ?: selectedVoiceCardPackage(), payChannel = payChannel) + mapOf(
                "result" to "fail",
                "fail_reason" to reason,
            ),
        )
    }

    /**
     * These are the voice call counterparts; they default to the voice call order's channel and
     * the current voice call selection.
     */
    fun trackVoiceCallPayStart(
        pkg: VoiceCallCardPackage?,
        payChannel: CandyPayChannel = _uiState.value.voiceCallOrderPayChannel,
    ) {
        analyticsTracker.track("candy_pay_start", voiceCallParams(pkg ?: selectedVoiceCallPackage(), payChannel = payChannel))
    }

    fun trackVoiceCallPayCancel(
        pkg: VoiceCallCardPackage?,
        reason: String? = null,
        payChannel: CandyPayChannel = _uiState.value.voiceCallOrderPayChannel,
    ) {
        analyticsTracker.track(
            "candy_pay_cancel",
            voiceCallParams(pkg ?: selectedVoiceCallPackage(), payChannel = payChannel) + mapOf(
                "result" to "cancel",
                "fail_reason" to reason,
            ),
        )
    }

    fun trackVoiceCallPayFail(
        pkg: VoiceCallCardPackage?,
        reason: String? = null,
        payChannel: CandyPayChannel = _uiState.value.voiceCallOrderPayChannel,
    ) {
        analyticsTracker.track(
            "candy_pay_fail",
            voiceCallParams(pkg ?: selectedVoiceCallPackage(), payChannel = payChannel) + mapOf(
                "result" to "fail",
                "fail_reason" to reason,
            ),
        )
    }

    /**
     * Checks each of the three product flows separately and starts a poll for every one that is
     * awaiting payment, has a non-blank order id and has not yet succeeded. One call may start
     * more than one poll.
     */
    fun confirmPendingOrderIfNeeded() {
        val state = _uiState.value
        if (state.awaitingPaymentConfirmation && !state.orderId.isNullOrBlank() && !state.purchaseSuccess) {
            pollOrderStatus()
        }
        if (state.awaitingVoiceCardPaymentConfirmation && !state.voiceCardOrderId.isNullOrBlank() && !state.voiceCardPurchaseSuccess) {
            pollVoiceCardOrderStatus()
        }
        if (state.awaitingVoiceCallPaymentConfirmation && !state.voiceCallOrderId.isNullOrBlank() && !state.voiceCallPurchaseSuccess) {
            pollVoiceCallOrderStatus()
        }
    }

    /**
     * Resets the candy success state and reloads the whole page. This also resets the candy
     * selection to the first package and refreshes the voice lists and the ad config.
     */
    fun clearPurchaseSuccess() {
        _uiState.value = _uiState.value.copy(awaitingPaymentConfirmation = false, purchaseSuccess = false)
        loadPackages()
    }

    /**
     * Only the voice card list and balance are reloaded here.
     */
    fun clearVoiceCardPurchaseSuccess() {
        _uiState.value = _uiState.value.copy(
            awaitingVoiceCardPaymentConfirmation = false,
            voiceCardPurchaseSuccess = false,
        )
        loadVoiceCardPackages()
    }

    fun clearVoiceCallPurchaseSuccess() {
        _uiState.value = _uiState.value.copy(
            awaitingVoiceCallPaymentConfirmation = false,
            voiceCallPurchaseSuccess = false,
        )
        loadVoiceCallCardPackages()
    }

    /**
     * Returns null when nothing is selected or the selected id is not in the current list.
     */
    private fun selectedPackage(): CandyPackage? =
        _uiState.value.packages.firstOrNull { it.packageId == _uiState.value.selectedPackageId }

    /**
     * The default argument reads the current selection at call time; purchaseVoiceCard passes its
     * resolved id instead.
     */
    private fun selectedVoiceCardPackage(packageId: String? = _uiState.value.selectedVoiceCardPackageId): VoiceCardPackage? =
        _uiState.value.voiceCardPackages.firstOrNull { it.packageId == packageId }

    private fun selectedVoiceCallPackage(packageId: String? = _uiState.value.selectedVoiceCallPackageId): VoiceCallCardPackage? =
        _uiState.value.voiceCallPackages.firstOrNull { it.packageId == packageId }

    /**
     * Builds the shared candy event params. A given source overrides the stored one, and both are
     * normalized. With a null package, the product fields are null while page, source and pay_type
     * are still filled.
     */
    private fun candyParams(
        pkg: CandyPackage?,
        source: String? = null,
        payChannel: CandyPayChannel = _uiState.value.selectedPayChannel,
    ): Map<String, Any?> {
        val resolvedSource = AnalyticsSources.normalize(source ?: _uiState.value.analyticsSource)
        return mapOf(
            "page" to "candy_page",
            "source" to resolvedSource,
            "entrance" to resolvedSource,
            "product_id" to pkg?.packageId,
            "product_name" to pkg?.let { "${it.candyAmount}糖果" },
            "product_type" to "candy",
            "price" to pkg?.price,
            "pay_type" to payChannel.apiValue,
            "is_first_recharge" to _uiState.value.isFirstRecharge,
        )
    }

    /**
     * Unlike candyParams, missing package fields get fixed defaults, and is_first_recharge is
     * always false.
     */
    private fun voiceCardParams(
        pkg: VoiceCardPackage?,
        source: String? = null,
        payChannel: CandyPayChannel = _uiState.value.selectedPayChannel,
    ): Map<String, Any?> {
        val resolvedSource = AnalyticsSources.normalize(source ?: _uiState.value.analyticsSource)
        return mapOf(
            "page" to "candy_page",
            "source" to resolvedSource,
            "entrance" to resolvedSource,
            "product_id" to (pkg?.packageId ?: "voice_card_1"),
            "product_name" to "音色卡",
            "product_type" to "voice_card",
            "price" to (pkg?.price ?: 6.0),
            "pay_type" to payChannel.apiValue,
            "is_first_recharge" to false,
        )
    }

    private fun voiceCallParams(
        pkg: VoiceCallCardPackage?,
        source: String? = null,
        payChannel: CandyPayChannel = _uiState.value.selectedPayChannel,
    ): Map<String, Any?> {
        // Worked cases for the minutes below: minutes 0 with seconds 90 gives (90 + 59) / 60 = 2,
        // seconds 1200 gives 20, and a null package gives 20 with the fixed product id.
        val resolvedSource = AnalyticsSources.normalize(source ?: _uiState.value.analyticsSource)
        // Falls back to the seconds rounded up to whole minutes when no positive minute count is set.
        val minutes = pkg?.minutes?.takeIf { it > 0 } ?: pkg?.let { (it.seconds + 59) / 60 } ?: 20
        return mapOf(
            "page" to "candy_page",
            "source" to resolvedSource,
            "entrance" to resolvedSource,
            "product_id" to (pkg?.packageId ?: "voice_call_minutes_20"),
            "product_name" to "${minutes}分钟通话卡",
            "product_type" to "voice_call_card",
            "price" to (pkg?.price ?: 6.0),
            "pay_type" to payChannel.apiValue,
            "is_first_recharge" to false,
        )
    }

    /**
     * The lowest positive sort wins (unsorted packages last), ties go to fewer minutes. Returns
     * null for an empty list.
     */
    private fun preferredVoiceCallPackage(packages: List<VoiceCallCardPackage>): VoiceCallCardPackage? =
        packages.minWithOrNull(
            CandyViewModelPreferredVoiceCallPackageInlinedThenByClosure(CandyViewModelPreferredVoiceCallPackageInlinedCompareByClosure()),
        )

    /**
     * Returns the zero-based index in the current list, or -1 when absent; selectPackage only
     * calls it with a package it found in that list.
     */
    private fun packagePosition(pkg: CandyPackage): Int {
        return _uiState.value.packages.indexOfFirst { it.packageId == pkg.packageId }
    }
}
