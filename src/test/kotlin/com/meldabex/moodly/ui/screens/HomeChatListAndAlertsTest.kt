/*
 * Three independent Compose tests of home-screen parts, each mounting one composable with
 * recording lambdas and checking which callbacks fire. ChatList gets two rows, one with the
 * official account uid, plus a fresh null revealed state. The youth-safe role list uses the shared
 * youthSafeRoles. The two alert dialogs are shown together with canClose false, to check that
 * their close or postpone actions are absent while their main actions remain.
 */
package com.meldabex.moodly.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.ForceRealNameAuthConfig
import com.meldabex.moodly.data.model.OFFICIAL_ACCOUNT_UID
import com.meldabex.moodly.data.model.YouthSafeRole
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeChatListAndAlertsTest {
    // The app's manifest names no test host activity, so the compose rule's ComponentActivity is
    // registered with the package manager before the rule starts it.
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

    /**
     * Only id, uid and name vary. The other fields are fixed, with no unread count, not pinned and
     * online.
     */
    private fun chat(id: String, uid: String, name: String) = ChatItem(
        id = id, character_uid = uid, character_name = name, last_message = "hi", last_message_time = "",
        unread_count = 0, is_pinned = false, is_online = true,
    )

    @Test
    fun chatRowsOpenOnTapAndASwipeUncoversDelete() {
        val opened = mutableListOf<String>()
        val deleted = mutableListOf<String>()
        compose.setContent {
            ChatList(
                items = listOf(chat("c0", OFFICIAL_ACCOUNT_UID, "官方助手"), chat("c1", "r1", "小林")),
                highlightedChatId = null,
                onChatOpened = {},
                onChatSelected = { opened += it.id },
                onDeleteChat = { deleted += it.id },
                revealedChatIdDelegate = mutableStateOf(null),
                onChatLongPressed = {},
            )
        }
        // Tap order is official row, then the other row, which the `opened` assertion relies on.
        compose.onNodeWithText("官方助手").performClick()
        compose.onNodeWithText("小林").performClick()
        // The delete action lies under the row until a swipe to the left uncovers it.
        compose.onNodeWithText("小林").performTouchInput { swipeLeft() }
        compose.onNodeWithText("删除").performClick()
        // Both taps reached onChatSelected, in tap order.
        assertEquals(listOf("c0", "c1"), opened)
        // Only the swiped row was deleted.
        assertEquals(listOf("c1"), deleted)
    }

    @Test
    fun youthSafeRoleRowsRenderThroughTheirItemClosure() {
        val picked = mutableListOf<YouthSafeRole>()
        // youthSafeRoles is passed whole, and index 1 is clicked. Getting exactly that role back
        // shows each row's click closure holds its own role, not the first one.
        compose.setContent { YouthSafeRoleList(roles = youthSafeRoles, onRoleSelected = { picked += it }) }
        compose.onNodeWithText(youthSafeRoles[1].name).performClick()
        assertEquals(listOf(youthSafeRoles[1]), picked)
    }

    @Test
    fun alertDialogsOfferTheirActionsAndHideCloseWhenNotClosable() {
        var contacted = 0
        compose.setContent {
            // Both dialogs go into one content so a single set of node queries covers them.
            CrisisSupportAlertDialog(config = CrisisSupportAlertConfig(canClose = false), onDismiss = {}, onContact = { contacted++ })
            ForceRealNameAuthDialog(config = ForceRealNameAuthConfig(enabled = true, canClose = false), onVerify = {}, onDismiss = {})
        }
        // The crisis dialog's contact button must call onContact exactly once.
        compose.onNodeWithText("拨打心理援助热线").performClick()
        assertEquals(1, contacted)
        // With canClose false, neither dialog may show its close or postpone button, while the
        // verify action stays.
        compose.onNodeWithText("关闭").assertDoesNotExist()
        compose.onNodeWithText("稍后再说").assertDoesNotExist()
        compose.onNodeWithText("去认证").assertExists()
    }
}
