/*
 * Drives the character phone flow end to end in Compose under Robolectric, with a fake
 * PhoneApiService in place of the network. One PhoneViewModel is shared by CharacterPhoneEntry and
 * CharacterPhoneView, and a remembered boolean swaps between them: the entry's door opens the
 * phone, and the phone's return closes it. FakePhoneApi records every unlock and return request.
 * Its fetchApp reads the unlock list to decide whether the diary entry comes back locked or
 * unlocked, so the app is fetched locked, then unlocked, then fetched again with its content. The
 * phone_inspect flag is switched on during the test and cleared after it.
 */
package com.meldabex.moodly.ui.phone

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.PhoneAppItem
import com.meldabex.moodly.data.model.PhoneAppResponse
import com.meldabex.moodly.data.model.PhoneDiaryEntry
import com.meldabex.moodly.data.model.PhoneDiarySection
import com.meldabex.moodly.data.model.PhoneDoor
import com.meldabex.moodly.data.model.PhoneEntryEventsRequest
import com.meldabex.moodly.data.model.PhoneEntryState
import com.meldabex.moodly.data.model.PhoneHomeResponse
import com.meldabex.moodly.data.model.PhoneLock
import com.meldabex.moodly.data.model.PhoneOkResponse
import com.meldabex.moodly.data.model.PhonePrice
import com.meldabex.moodly.data.model.PhoneReturnRequest
import com.meldabex.moodly.data.model.PhoneSegment
import com.meldabex.moodly.data.model.PhoneUnlockRequest
import com.meldabex.moodly.data.model.PhoneUnlockResponse
import com.meldabex.moodly.data.model.StartupStrategyResponse
import com.meldabex.moodly.data.network.PhoneApiService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CharacterPhoneViewTest {
    /**
     * Order 0 runs this before the compose rule, so ComponentActivity is registered with a
     * MAIN/LAUNCHER filter by the time the compose rule launches it.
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

    /** A phone with one diary entry that stays locked until it is paid for. */
    private class FakePhoneApi : PhoneApiService {
        // Unlock requests in call order. fetchApp reads this list, so it is also the fake server's
        // record of what has been paid for.
        val unlocks = mutableListOf<PhoneUnlockRequest>()
        val returns = mutableListOf<PhoneReturnRequest>()
        // The visit id "pv1" handed out here must come back in the return request asserted at the
        // end.
        override suspend fun fetchHome(characterId: String) = PhoneHomeResponse(
            phoneVisitId = "pv1",
            apps = listOf(PhoneAppItem(key = "diary", name = "日记")),
        )
        override suspend fun unlock(request: PhoneUnlockRequest): PhoneUnlockResponse {
            unlocks += request
            return PhoneUnlockResponse(result = "ok", balance = 50)
        }
        // A visible door with badge 1 is what puts the "(1)" suffix on the door label the test
        // clicks.
        override suspend fun fetchEntry(characterId: String) =
            PhoneEntryState(enabled = true, door = PhoneDoor(visible = true, badge = 1))
        override suspend fun reportEntryEvents(request: PhoneEntryEventsRequest) = PhoneOkResponse("ok")
        override suspend fun fetchApp(key: String, characterId: String): PhoneAppResponse {
            // The entry counts as unlocked only after some unlock targeted "d1". Until then it
            // carries a 50-candy lock and no segments. That price matches both the unlock button's
            // label and the expectedPrice assertion.
            val unlocked = unlocks.any { it.targetId == "d1" }
            val entry = PhoneDiaryEntry(
                id = "d1",
                title = "关于你",
                preview = "今天……",
                state = if (unlocked) PhoneDiaryEntry.STATE_UNLOCKED else PhoneDiaryEntry.STATE_LOCKED,
                lock = if (unlocked) null else PhoneLock(type = PhoneLock.TYPE_CANDY, price = PhonePrice(candy = 50)),
                contentSegments = if (unlocked) listOf(PhoneSegment("今天又想起你了")) else null,
            )
            return PhoneAppResponse(key = key, title = "日记", sections = listOf(PhoneDiarySection("今天", listOf(entry))))
        }
        override suspend fun reportReturn(request: PhoneReturnRequest): PhoneOkResponse {
            returns += request
            return PhoneOkResponse("ok")
        }
    }

    /**
     * AppFeatureFlags is global, so the flag turned on in the test is reset to the null strategy
     * here so it cannot reach other tests.
     */
    @After
    fun resetFlags() = AppFeatureFlags.applyStartupStrategy(null)

    @Test
    fun phoneOpensOnlyWithItsFlagAndAPaidUnlockShowsTheEntryThenReturnReportsTheVisit() {
        val api = FakePhoneApi()
        val viewModel = PhoneViewModel(api)
        // Counts onReturn calls. The remembered `open` flag is set back to false in the same
        // callback.
        var returned = 0
        compose.setContent {
            // Starts false, so the first composition shows only the entry.
            var open by remember { mutableStateOf(false) }
            if (open) {
                CharacterPhoneView(onReturn = { open = false; returned++ }, onNeedRecharge = {}, viewModel = viewModel)
            } else {
                CharacterPhoneEntry(characterId = "r1", onOpenPhone = { open = true }, viewModel = viewModel)
            }
        }
        // The entry is fetched 900 ms after binding, so the main looper's clock is moved past it.
        fun settle() {
            // Settles pending composition first. idleFor then moves the main looper clock one
            // second, past the 900 ms delay, so the delayed fetch runs. The last waitForIdle lets
            // its result recompose.
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.waitForIdle()
        }
        // This first settle runs with the flag still off, so the entry's fetch has completed
        // before the absence check.
        settle()
        // With phone_inspect off the chat shows no door.
        compose.onNodeWithText("偷看TA的手机", substring = true).assertDoesNotExist()

        // The flag is switched on only after the first fetch. The next settle is what brings the
        // door with its badge into view.
        AppFeatureFlags.applyStartupStrategy(
            StartupStrategyResponse(ext = mapOf("feature_flags" to mapOf("phone_inspect_enabled" to true)))
        )
        settle()
        compose.onNodeWithText("偷看TA的手机(1)").performClick()
        settle()
        compose.onNodeWithText("打开日记").performClick()
        settle()
        // This click only opens the confirmation dialog. No unlock is sent until the dialog's
        // button below is pressed.
        compose.onNodeWithText("解锁关于你（50糖果）").performClick()
        // Robolectric cannot inject touches into a dialog window, so its button is clicked through
        // its semantics action.
        compose.onNodeWithText("确认解锁").performSemanticsAction(SemanticsActions.OnClick)
        // The settle lets the unlock request and the refetch run. The refetch now finds "d1" in
        // `unlocks` and returns the content segment checked next.
        settle()
        compose.onNodeWithText("今天又想起你了").assertExists()
        // Exactly one unlock was sent, of the diary-entry type and for "d1".
        assertEquals(listOf(PhoneUnlockRequest.TARGET_DIARY_ENTRY to "d1"), api.unlocks.map { it.targetType to it.targetId })
        // single() also fails if a second unlock was sent. The price the client expected equals
        // the 50 candy the lock asked for.
        assertEquals(50, api.unlocks.single().expectedPrice.candy)

        // This calls onReturn, which closes the phone and bumps `returned`, and the view model
        // reports the visit to the API.
        compose.onNodeWithText("归还手机").performClick()
        settle()
        assertEquals(1, returned)
        // The return report carries the visit id from fetchHome, the opened app key "diary" and
        // the entry id "d1".
        assertEquals(listOf(PhoneReturnRequest("pv1", listOf("diary"), listOf("d1"))), api.returns)
    }
}
