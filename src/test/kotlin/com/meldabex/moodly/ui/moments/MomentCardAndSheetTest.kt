/*
 * Renders MomentCard and MomentActionSheet on their own and records each tap as a string in calls,
 * so one list equality checks both which callbacks ran and in what order. Two cards, one authored
 * by the user and one by a character, check that only the user's own card shows the more control.
 * They also check that like, author and open taps reach the callbacks of the card that was tapped.
 * The sheet test checks that the tapped action runs its lambda and that cancel calls onDismiss.
 */
package com.meldabex.moodly.ui.moments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentActor
import com.meldabex.moodly.ui.moments.components.MomentActionSheet
import com.meldabex.moodly.ui.moments.components.MomentCard
import com.meldabex.moodly.ui.moments.components.MomentSheetAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MomentCardAndSheetTest {
    // The compose rule's ComponentActivity is registered with the package manager before it starts.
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

    /**
     * Order 1 starts the compose host only after the activity is registered.
     */
    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun ownMomentOffersMoreAndTheCharactersDoesNotWhileLikeAndAuthorReachTheirCallbacks() {
        val calls = mutableListOf<String>()
        // With likeCount 2 the card's like label shows count 2, which is the text tapped below.
        val mine = Moment(momentId = "m1", author = MomentActor(type = MomentActor.TYPE_USER, name = "我"), content = "今天很开心", likeCount = 2)
        val theirs = Moment(momentId = "m2", author = MomentActor(type = MomentActor.TYPE_CHARACTER, characterId = "c9", name = "小林"), content = "晚安")
        compose.setContent {
            Column {
                // Callbacks are positional: author, an unrecorded one, like, open, more. The
                // recorded tags name the card each came from.
                MomentCard(mine, { calls += "author:${it.name}" }, {}, { calls += "like:m1" }, { calls += "open:m1" }, { calls += "more:m1" })
                MomentCard(theirs, { calls += "author:${it.characterId}" }, {}, { calls += "like:m2" }, { calls += "open:m2" }, { calls += "more:m2" })
            }
        }
        compose.onNodeWithText("赞 2").performClick()
        // On the character's card the author callback records characterId, so the expected entry
        // is author:c9, not the display name.
        compose.onNodeWithText("小林").performClick()
        compose.onNodeWithText("晚安").performClick()
        // Exactly one more control exists, since only the user's own card shows it.
        compose.onAllNodesWithText("更多").assertCountEquals(1)
        compose.onNodeWithText("更多").performClick()
        // Tapping the author name records only author:c9 and not an open, so that tap does not
        // also open the card.
        assertEquals(listOf("like:m1", "author:c9", "open:m2", "more:m1"), calls)
    }

    @Test
    fun actionSheetRunsTheTappedActionAndCancelDismisses() {
        val calls = mutableListOf<String>()
        compose.setContent {
            MomentActionSheet(
                actions = listOf(MomentSheetAction("删除", isDestructive = true) { calls += "delete" }),
                onDismiss = { calls += "dismiss" },
            )
        }
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("取消").performClick()
        // Exactly delete then dismiss means tapping the action did not itself call onDismiss, and
        // only the cancel tap did.
        assertEquals(listOf("delete", "dismiss"), calls)
    }
}
