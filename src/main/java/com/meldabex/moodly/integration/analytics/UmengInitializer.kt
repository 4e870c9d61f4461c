/*
 * Starts the Umeng analytics SDK at most once per process, either unconditionally or only when the
 * stored privacy-consent flag is true. A volatile flag checked before and inside a lock means
 * concurrent callers run init just once. Page collection is then set to manual mode.
 */
package com.meldabex.moodly.integration.analytics

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.meldabex.moodly.MoodlyApplication
import com.meldabex.moodly.data.auth.AuthTokenStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UmengInitializer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tokenStore: AuthTokenStore,
) {
    @Volatile
    private var initialized = false

    fun initializeIfConsented() {
        // Blocks the calling thread until the store is loaded, so the consent flag is never read
        // before it is loaded.
        tokenStore.ensureHydratedBlocking()
        if (tokenStore.currentPrivacyAccepted) {
            initialize()
        }
    }

    fun initialize() {
        // Lock-free fast path; the second check inside the lock stops two racing threads from both
        // running init.
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            UMConfigure.init(
                context,
                "YOUR_UMENG_APP_KEY",
                MoodlyApplication.UMENG_CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE,
                "",
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
            // Set only after both SDK calls return; if one throws, the flag stays false and a
            // later call retries.
            initialized = true
        }
    }
}
