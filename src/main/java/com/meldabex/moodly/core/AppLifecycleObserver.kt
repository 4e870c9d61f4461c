/*
 * Tracks whether the app is in the foreground and passes that flag to the web socket manager. It
 * also refreshes membership data on each start and on each auth token emission. A refresh only
 * happens while the app is in the foreground and waits for the token store to hydrate. Guests and
 * blank tokens clear the cached plans; signed-in users get a paywall prefetch. All work runs on an
 * IO scope with a SupervisorJob, so a failed prefetch does not cancel the token collector.
 */
package com.meldabex.moodly.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.repository.VipRepository
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class AppLifecycleObserver @Inject constructor(
    private val webSocketManager: GlobalWebSocketManager,
    private val vipRepository: VipRepository,
    private val tokenStore: AuthTokenStore
) : DefaultLifecycleObserver {

    /**
     * Starts true, so a token emission that arrives before the first onStart still triggers a
     * prefetch.
     */
    private val _appInForeground = MutableStateFlow(true)

    val appInForeground: StateFlow<Boolean> = _appInForeground.asStateFlow()

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Re-evaluate membership whenever the auth token changes.
        appScope.launch {
            tokenStore.token.collect {
                prefetchMembershipIfAuthenticated()
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        _appInForeground.value = true
        webSocketManager.setAppInForeground(true)
        prefetchMembershipIfAuthenticated()
    }

    override fun onStop(owner: LifecycleOwner) {
        _appInForeground.value = false
        webSocketManager.setAppInForeground(false)
    }

    private fun prefetchMembershipIfAuthenticated() {
        // Checked before launching, so a token change while the app is in the background does no
        // network or cache work until the next onStart.
        if (!_appInForeground.value) return
        appScope.launch {
            // Suspends until the store has loaded, so the token and guest flags read next reflect
            // the stored session rather than an unloaded default.
            tokenStore.awaitHydration()
            val token = tokenStore.currentToken
            if (token.isNullOrBlank() || tokenStore.currentIsGuest) {
                vipRepository.clearPlansCache()
            } else {
                vipRepository.prefetchPaywallIfNeeded()
            }
        }
    }


}
