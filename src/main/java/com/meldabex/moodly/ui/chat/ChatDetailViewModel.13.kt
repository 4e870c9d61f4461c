package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.CandyRepository
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.integration.analytics.AnalyticsSources
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatDetailViewModel @Inject constructor(
    private val candyRepository: CandyRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val youthModeStore: YouthModeStore
) : BaseViewModel() {

    private val _quickCandyRecharge = MutableStateFlow(QuickCandyRechargeUiState())

    fun loadQuickCandyPackages() {
        // Youth mode blocks loading without touching the recharge state.
        if (youthModeStore.isEnabledNow()) {
            emitYouthModeRestrictedToast()
            return
        }
        // Skip while a load is already running.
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
                    // On failure the list stays empty and the previous balance is kept.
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
            // Store only the normalized source so analytics values stay consistent.
            it.copy(analyticsSource = AnalyticsSources.normalize(source))
        }
    }

    fun purchaseQuickCandy() {
        if (youthModeStore.isEnabledNow()) {
            _quickCandyRecharge.update {
                it.copy(error = "青少年模式下暂不支持充值、付费解锁或外部聊天")
            }
            return
        }
        val state = _quickCandyRecharge.value
        // Refuse a second order while one is being created or its payment is awaiting
        // confirmation. Nothing in this class clears awaitingPaymentConfirmation after a
        // successful order.
        if (state.isPurchasing || state.awaitingPaymentConfirmation) return
        val packageId = state.selectedPackageId ?: return
        // The selected id may no longer match a loaded package, for example while a reload has
        // just emptied the list. In that case show a retry message instead of ordering.
        val pkg = selectedQuickCandyPackage(packageId)
        if (pkg == null) {
            _quickCandyRecharge.update { it.copy(error = "套餐加载中，请稍后重试") }
            return
        }
        // The click is tracked before the order exists, so it is counted even when order creation
        // fails.
        analyticsTracker.track(
            "candy_pay_click",
            quickCandyParams(pkg) + mapOf("button_name" to "buy_now")
        )
        viewModelScope.launch {
            _quickCandyRecharge.update {
                it.copy(isPurchasing = true, error = null, purchasingPackageId = packageId)
            }
            when (val order = candyRepository.createOrder(packageId)) {
                is Resource.Success -> {
                    val orderData = order.data
                    // An order without pay params cannot be opened, so it is treated as a failure.
                    // Purchase state is reset so the user can try again.
                    if (orderData.payParams.isNullOrBlank()) {
                        trackQuickCandyPayFail(pkg, "支付参数为空")
                        _quickCandyRecharge.update {
                            it.copy(
                                isPurchasing = false,
                                awaitingPaymentConfirmation = false,
                                error = "创建订单失败",
                                purchasingPackageId = null,
                            )
                        }
                    } else {
                        // payParamsToOpen is a one-shot signal for the UI. pendingOrderId and the
                        // awaiting flag stay set after it is consumed.
                        _quickCandyRecharge.update {
                            it.copy(
                                isPurchasing = false,
                                payParamsToOpen = orderData.payParams,
                                pendingOrderId = orderData.orderId,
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
                            error = order.message ?: "创建订单失败",
                            purchasingPackageId = null,
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Clearing the params stops the payment screen from opening again when the state is collected
     * again.
     */
    fun onQuickCandyPayParamsConsumed() {
        _quickCandyRecharge.update {
            it.copy(payParamsToOpen = null)
        }
    }

}
