/*
 * Shows the binding screen with a fake WeChatMpRepository whose `binding` variable is the fake
 * server's state. fetchBinding returns it, and unbind clears it and counts the call. The view
 * model also gets a real token store and scan cooldown store on the Robolectric context. The test
 * waits for the bound-character line, taps unbind and then the confirmation, and waits for the
 * text that appears only once no binding remains.
 */
package com.meldabex.moodly.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.WeChatMpBinding
import com.meldabex.moodly.data.model.WeChatMpBindingCharacter
import com.meldabex.moodly.data.model.WeChatMpQrCode
import com.meldabex.moodly.data.model.WeChatMpQrCodeStatus
import com.meldabex.moodly.data.repository.WeChatMpRepository
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel
import com.meldabex.moodly.ui.wechat.WeChatMpScanCooldownStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileWeChatBindingScreenTest {
    /**
     * Must run before the compose rule (order 1) so the launched ComponentActivity resolves.
     */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val component = ComponentName(context, ComponentActivity::class.java)
            shadowOf(context.packageManager).addActivityIfNotPresent(component)
            shadowOf(context.packageManager).addIntentFilterForActivity(
                component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun showsTheBoundCharacterAndUnbindsAfterConfirming() {
        // Captured by the fake repository, so setting it to null in unbind changes what later
        // fetches return. The character id matches bindCharacterId.
        var binding: WeChatMpBinding? = WeChatMpBinding(
            openId = "o1", subscribedAt = "2026-12-01", bindCharacterId = "r1",
            character = WeChatMpBindingCharacter("r1", "林知夏", ""), updatedAt = "",
        )
        var unbinds = 0
        val repository = object : WeChatMpRepository {
            override suspend fun fetchBinding(): Resource<WeChatMpBinding?> = Resource.Success(binding)
            // error() throws IllegalStateException, so any call to an unused method fails the
            // test.
            override suspend fun fetchQrCode(bindCharacterId: String?): Resource<WeChatMpQrCode> = error("not used")
            override suspend fun fetchQrCodeStatus(activationId: String): Resource<WeChatMpQrCodeStatus> = error("not used")
            override suspend fun updateBindingCharacter(characterId: String): Resource<WeChatMpBinding?> = error("not used")
            // Counts the call and clears the binding. Any later fetchBinding returns
            // Success(null).
            override suspend fun unbind(): Resource<WeChatMpBinding?> {
                unbinds++
                binding = null
                return Resource.Success(null)
            }
        }
        val context = ApplicationProvider.getApplicationContext<Context>()
        val viewModel = WeChatMpBindingViewModel(
            repository,
            AuthTokenStore(context, YouthModeStore(context)),
            WeChatMpScanCooldownStore(context),
        )
        compose.setContent { ProfileWeChatBindingScreen(onBack = {}, viewModel = viewModel) }

        // Waits until exactly one node carries the bound-character text.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("绑定角色：林知夏") == 1 }
        compose.onNodeWithText("解除绑定").performClick()
        // Unbind happens only after this second click, in the confirmation step. The first click
        // alone must not call the repository.
        compose.onNodeWithText("确定解除").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("尚未关注公众号") == 1 }
        // The confirmation led to exactly one unbind call.
        assertEquals(1, unbinds)
    }

    /**
     * Counts nodes whose text matches exactly. It returns 0 when none exist, unlike
     * onNodeWithText, which would throw, so waitUntil can poll it.
     */
    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String): Int =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
