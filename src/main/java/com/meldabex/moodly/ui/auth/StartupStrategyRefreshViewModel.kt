/*
 * Refreshes the signed-in user's profile and then the startup strategy inside viewModelScope, and
 * passes a successful strategy to the global AppFeatureFlags. Both fetches run in one coroutine,
 * so the strategy request starts only after fetchProfile returns, and the work is cancelled when
 * the ViewModel is cleared.
 */
package com.meldabex.moodly.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.StartupStrategyRepository
import com.meldabex.moodly.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class StartupStrategyRefreshViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val userRepository: UserRepository,
    private val startupStrategyRepository: StartupStrategyRepository
) : ViewModel() {
    
    fun refreshForAuthenticatedUser() {
        viewModelScope.launch {
            userRepository.fetchProfile(true)
            // Only Success changes the feature flags; Error and Loading results are dropped,
            // leaving the flags as they were, with no retry.
            when (val result = startupStrategyRepository.fetchStartupStrategy(
                "android",
                "1.2.5",
                "yingyongbao"
            )) {
                is Resource.Success -> AppFeatureFlags.applyStartupStrategy(result.data)
                is Resource.Error -> Unit
                Resource.Loading -> Unit
            }
        }
    }
}
