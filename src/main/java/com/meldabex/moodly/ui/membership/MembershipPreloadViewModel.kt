/*
 * Asks the VIP repository to prefetch paywall data when needed, from a coroutine tied to this
 * ViewModel.
 */
package com.meldabex.moodly.ui.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.data.repository.VipRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MembershipPreloadViewModel @Inject constructor(
    private val vipRepository: VipRepository
) : ViewModel() {
    /**
     * Returns at once; the prefetch is cancelled if the ViewModel is cleared before it finishes.
     */
    fun prefetchPaywall() {
        viewModelScope.launch {
            vipRepository.prefetchPaywallIfNeeded()
        }
    }
}
