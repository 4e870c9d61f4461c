package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CandyPackage
import com.meldabex.moodly.data.model.CandyPackagesResponse
import com.meldabex.moodly.data.model.VoiceCallCardPackagesResponse
import com.meldabex.moodly.data.repository.CandyRepository
import com.meldabex.moodly.integration.analytics.AnalyticsSources
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ChatDetailViewModel(
    private val candyRepository: CandyRepository,
) : BaseViewModel() {

    companion object

    private val _quickCandyRecharge = MutableStateFlow(QuickCandyRechargeUiState())

    suspend fun refreshQuickCandyBalance(): Int {
        return fetchCurrentCandyBalance()
    }

    suspend fun refreshVoiceCallSecondsBalance(): Int {
        return when (val result = candyRepository.getVoiceCallCardPackages()) {
            is Resource.Success -> {
                // A negative balance from the server is stored and returned as 0.
                val balance = result.data.voiceCallSecondsBalance.coerceAtLeast(0)
                _quickCandyRecharge.update { it.copy(voiceCallSecondsBalance = balance) }
                balance
            }
            else -> _quickCandyRecharge.value.voiceCallSecondsBalance
        }
    }

    private suspend fun fetchCurrentCandyBalance(): Int {
        return when (val result = candyRepository.getPackages()) {
            is Resource.Success -> {
                val packages = result.data.packages
                // The package list and the selection are replaced in one update, so the selection
                // always refers to an offered package, or is null when none is offered.
                _quickCandyRecharge.update { state ->
                    // Keep the current selection if it is still offered, otherwise fall back to the first package.
                    val selectedPackageId = state.selectedPackageId
                        ?.takeIf { packageId -> packages.any { it.packageId == packageId } }
                        ?: packages.firstOrNull()?.packageId
                    state.copy(
                        candyBalance = result.data.balance,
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
     * An explicit id overrides the current selection. The result is null when no offered package
     * matches.
     */
    private fun selectedQuickCandyPackage(packageId: String? = null): CandyPackage? {
        val state = _quickCandyRecharge.value
        val targetId = packageId ?: state.selectedPackageId
        return state.packages.find { it.packageId == targetId }
    }

    private fun quickCandyParams(pkg: CandyPackage?): Map<String, Any?> {
        // The same normalized source is sent as both "source" and "entrance".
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

    private fun membershipGuideParams(source: CandyInsufficientSource): Map<String, Any?> {
        val normalizedSource = analyticsSource(source)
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
