/*
 * Checks that AuthTokenStore keeps a login in storage tied to the app context, so a new instance
 * built on the same context reads the tokens and cached user back once hydrated. It also checks
 * that clear removes the tokens and user but keeps the privacy consent, and that saveAuth with
 * notifySessionChanged false sets currentToken without touching the token flow, while
 * saveAuthBlocking publishes to it.
 */
package com.meldabex.moodly.data.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.repository.YouthModeStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTokenStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val youthModeStore = YouthModeStore(context)

    @Test
    fun loginSurvivesANewInstanceAndClearDropsItButKeepsConsent() = runBlocking {
        val first = AuthTokenStore(context, youthModeStore)
        first.setPrivacyAccepted()
        first.saveAuth(token = "access-1", refreshToken = "refresh-1", notifySessionChanged = false)
        first.saveCachedUser(User(uid = "u1", nickname = "Ann"))

        val second = AuthTokenStore(context, youthModeStore)
        // Values written through first are read here only after this instance has finished
        // hydrating.
        second.awaitHydration()
        assertEquals("access-1", second.getCurrentToken())
        assertEquals("refresh-1", second.getCurrentRefreshToken())
        assertEquals("Ann", second.readCachedUser()?.nickname)
        // The flow of the new instance also carries the stored token once hydrated.
        assertEquals("access-1", second.token.value)

        second.clear()
        val third = AuthTokenStore(context, youthModeStore)
        // The blocking form of the same wait, used before reading the cleared state.
        third.ensureHydratedBlocking()
        assertNull(third.getCurrentToken())
        assertNull(third.getCurrentRefreshToken())
        assertNull(third.getCurrentCachedUser())
        assertTrue(third.hasAcceptedPrivacy())
    }

    @Test
    fun aSaveWithoutSessionNoticeLeavesTheTokenFlowAlone() = runBlocking {
        val store = AuthTokenStore(context, youthModeStore)
        store.saveAuth(token = "quiet", refreshToken = "r", notifySessionChanged = false)
        assertEquals("quiet", store.currentToken)
        // The flow stays null because this save asked for no session notice.
        assertNull(store.token.value)
        store.saveAuthBlocking(token = "refreshed", refreshToken = "r2", isVip = false)
        assertEquals("refreshed", store.token.value)
    }
}
