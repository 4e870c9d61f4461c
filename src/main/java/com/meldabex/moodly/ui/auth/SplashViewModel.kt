/*
 * Drives the splash screen's startup decisions: whether privacy consent is still needed, whether a
 * non-guest session exists, and which cold-start outcome to present. resolveColdStartOutcome ties
 * these together. It resolves login state, then waits up to 800 ms for the remote startup strategy
 * and maps the resulting action to a Proceed or PresentStrategy outcome. A successful fetch also
 * replaces the cold splash ad config and the feature flags. So showColdSplashBeforeHome uses the
 * fetched ad config only when it runs after such a fetch. A success or error result also starts a
 * background refresh of the profile activity entry.
 */
package com.meldabex.moodly.ui.auth

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.ads.ColdSplashAdConfig
import com.meldabex.moodly.ads.ColdSplashAdCoordinator
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.StartupStrategyAction
import com.meldabex.moodly.data.model.StartupStrategyEvaluator
import com.meldabex.moodly.data.repository.StartupStrategyRepository
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.integration.analytics.UmengInitializer
import com.meldabex.moodly.integration.attribution.AttributionReporter
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class SplashViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val tokenStore: AuthTokenStore,
    private val webSocketManager: GlobalWebSocketManager,
    private val umengInitializer: UmengInitializer,
    private val attributionReporter: AttributionReporter,
    private val coldSplashAdCoordinator: ColdSplashAdCoordinator,
    private val startupStrategyRepository: StartupStrategyRepository,
) : BaseViewModel() {

    /**
     * True only when a non-blank token exists for a non-guest session; written by
     * resolveLoginState.
     */
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * Holds the inverse of the stored privacy flag; stays false until checkPrivacyConsent or
     * acceptPrivacy writes it.
     */
    private val _needsPrivacyConsent = MutableStateFlow(false)
    val needsPrivacyConsent: StateFlow<Boolean> = _needsPrivacyConsent.asStateFlow()

    /**
     * Caches the first resolved outcome, so later calls to resolveColdStartOutcome return it
     * without refetching or rechecking login.
     */
    private var coldStartOutcome: SplashColdStartOutcome? = null
    /**
     * Starts as the default config and is replaced only when the startup strategy fetch succeeds.
     */
    private var coldSplashAdConfig = ColdSplashAdConfig()

    suspend fun checkPrivacyConsent(): Boolean {
        // Awaits hydration first so the flag reflects the store's loaded state.
        tokenStore.awaitHydration()
        val accepted = tokenStore.hasAcceptedPrivacy()
        _needsPrivacyConsent.value = !accepted
        return accepted
    }

    /**
     * Persists the consent flag, starts Umeng SDK, and reports attribution events.
     */
    suspend fun acceptPrivacy() {
        // The flag is stored before analytics start and attribution is reported, and the flow
        // flips to false only after all three have run.
        tokenStore.setPrivacyAccepted()
        umengInitializer.initialize()
        attributionReporter.reportAppActive()
        _needsPrivacyConsent.value = false
    }

    suspend fun resolveLoginState(): Boolean {
        tokenStore.awaitHydration()
        val token = tokenStore.currentToken
        // A token of only spaces gives false, and so does any token while the session is a guest.
        val loggedIn = !token.isNullOrBlank() && !tokenStore.currentIsGuest
        _isLoggedIn.value = loggedIn
        if (loggedIn) {
            // Only a logged-in result connects the socket, and every such resolve calls
            // connectIfNeeded again.
            webSocketManager.connectIfNeeded()
        }
        return loggedIn
    }

    suspend fun resolveColdStartOutcome(): SplashColdStartOutcome {
        // The early return limits login resolution and the strategy fetch to the first completed
        // call.
        coldStartOutcome?.let { return it }
        val loggedIn = resolveLoginState()
        // The request runs as an async job in viewModelScope, and only the wait on it is bounded.
        // If the fetch takes longer than 800 ms, say 1200 ms, the timeout yields null and the
        // elvis branch substitutes Skip, so the outcome becomes Proceed(loggedIn).
        val strategyAction = viewModelScope.async(block = SplashViewModelResolveColdStartOutcomeStrategyRequestClosure(this))
            .let { deferred -> withTimeoutOrNull(STARTUP_STRATEGY_FOREGROUND_BUDGET_MS, SplashViewModelResolveColdStartOutcomeStrategyActionClosure(deferred)) }
            ?: run {
                Log.w("SplashViewModel", "startup strategy exceeded ${STARTUP_STRATEGY_FOREGROUND_BUDGET_MS}ms; proceeding asynchronously")
                StartupStrategyAction.Skip
            }
        // The three update actions map the same way and carry the action's presentation; Skip,
        // including a timed-out wait, maps to Proceed.
        val outcome = when (strategyAction) {
            is StartupStrategyAction.ShowForceUpdate ->
                SplashColdStartOutcome.PresentStrategy(loggedIn, strategyAction.presentation)
            is StartupStrategyAction.ShowOptionalUpdate ->
                SplashColdStartOutcome.PresentStrategy(loggedIn, strategyAction.presentation)
            is StartupStrategyAction.ShowMigrationWeb ->
                SplashColdStartOutcome.PresentStrategy(loggedIn, strategyAction.presentation)
            StartupStrategyAction.Skip ->
                SplashColdStartOutcome.Proceed(loggedIn)
        }
        coldStartOutcome = outcome
        return outcome
    }

    suspend fun showColdSplashBeforeHome(activity: Activity?) {
        // With no activity nothing is shown and the call returns at once.
        if (activity == null) return
        coldSplashAdCoordinator.showBeforeHome(activity, coldSplashAdConfig)
    }

    internal suspend fun fetchStartupStrategyAction(): StartupStrategyAction {
        return when (
            val result = startupStrategyRepository.fetchStartupStrategy(
                platform = "android",
                appVersion = "1.2.5",
                appChannel = "yingyongbao",
            )
        ) {
            is Resource.Success -> {
                val response = result.data
                // The ad config and flags are updated before evaluation, so they take effect even
                // when the evaluated action is Skip.
                coldSplashAdConfig = ColdSplashAdConfig.from(response)
                AppFeatureFlags.applyStartupStrategy(response)
                refreshProfileActivityEntryInBackground()
                val action = StartupStrategyEvaluator.evaluate(
                    strategy = response,
                    currentVersion = "1.2.5",
                )
                Log.d("SplashViewModel", "startup strategy resolved: $action")
                action
            }
            is Resource.Error -> {
                // Logs the message, falling back to the throwable's message; either may be null.
                Log.w("SplashViewModel", "startup strategy fetch failed: ${result.message ?: result.throwable?.message}")
                refreshProfileActivityEntryInBackground()
                StartupStrategyAction.Skip
            }
            // Loading yields Skip and, unlike the other branches, starts no profile activity
            // refresh.
            Resource.Loading -> StartupStrategyAction.Skip
        }
    }

    private fun refreshProfileActivityEntryInBackground() {
        // Launched in viewModelScope so the startup flow does not wait for it; it ends when that
        // scope is cancelled.
        viewModelScope.launch {
            AppFeatureFlags.applyProfileActivityEntry(
                fetchProfileActivityEntry(
                    appVersion = "1.2.5",
                    appChannel = "yingyongbao",
                ),
            )
        }
    }

    private suspend fun fetchProfileActivityEntry(
        appVersion: String,
        appChannel: String,
    ): AppActivityConfig? {
        // Only the first config returned for the profile_entry scene is used; an empty list, an
        // error or Loading all give null, which is then passed to applyProfileActivityEntry.
        return when (
            val result = startupStrategyRepository.fetchActiveActivityConfigs(
                scene = "profile_entry",
                platform = "android",
                appVersion = appVersion,
                appChannel = appChannel,
            )
        ) {
            is Resource.Success -> result.data.firstOrNull()
            is Resource.Error -> null
            Resource.Loading -> null
        }
    }

    private companion object {
        /**
         * Foreground wait in milliseconds for the startup strategy before the cold start falls
         * back to Skip.
         */
        const val STARTUP_STRATEGY_FOREGROUND_BUDGET_MS = 800L
    }
}
