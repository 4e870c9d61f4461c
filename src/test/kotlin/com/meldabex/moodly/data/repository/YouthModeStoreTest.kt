/*
 * Runs YouthModeStore against a Robolectric application context, calling its suspend methods
 * inside runBlocking. The tests cover passcode checks that lock after five wrong tries in a row, a
 * correct passcode restarting that count, foreground usage that only counts while the mode is on
 * and reaches the daily limit, and daily usage starting again at zero when a minor's policy is
 * applied on a new day. State reads wait on the store's flow with a five-second timeout.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.model.User
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YouthModeStoreTest {
    private val store = YouthModeStore(ApplicationProvider.getApplicationContext())

    @Test
    fun fifthWrongPasscodeLocksEvenTheRightOne() = runBlocking {
        store.enable(" 1234 ")
        repeat(4) { assertEquals(YouthModePasscodeResult.Failure, store.verifyPasscode("0000")) }
        // The fifth wrong try in a row returns Locked instead of Failure.
        assertTrue(store.verifyPasscode("0000") is YouthModePasscodeResult.Locked)
        // Once locked, even the correct passcode gets Locked.
        assertTrue(store.disable("1234") is YouthModePasscodeResult.Locked)
    }

    @Test
    fun rightPasscodeResetsTheCountAndDisables() = runBlocking {
        store.enable("1234")
        repeat(4) { store.verifyPasscode("9999") }
        assertEquals(YouthModePasscodeResult.Success, store.verifyPasscode("1234"))
        // The earlier Success restarted the count, so four more wrong tries stay at Failure.
        repeat(4) { assertEquals(YouthModePasscodeResult.Failure, store.verifyPasscode("9999")) }
        assertEquals(YouthModePasscodeResult.Success, store.disable("1234"))
        assertEquals(YouthModePasscodeResult.Failure, store.verifyPasscode("1234"))
    }

    @Test
    fun foregroundUsageCountsOnlyWhileOnAndReachesTheDailyLimit() = runBlocking {
        // With the mode off this 600 is not counted, so the total is exactly 1,200 + 1,200 =
        // 2,400.
        store.addForegroundUsage(600) // off: not counted
        store.enable("1234")
        // Waiting until the state shows the mode enabled means the next usage writes are counted.
        withTimeout(5_000) { store.state.first { it.isEnabled } }
        store.addForegroundUsage(1_200)
        store.addForegroundUsage(1_200)
        val state = withTimeout(5_000) { store.state.first { it.dailyUsageSeconds >= 2_400 } }
        assertEquals(2_400, state.dailyUsageSeconds)
        // A fixed noon keeps the restriction check from depending on when the test runs.
        val noon = LocalDate.now().atTime(12, 0)
        assertEquals(YouthModeRestrictionType.DailyLimit, YouthModeRestriction.currentOrNull(state.isEnabled, state.dailyUsageSeconds, noon)?.type)
    }

    @Test
    fun aMinorsPolicyOnANewDayStartsTheDailyUsageAtZero() = runBlocking {
        @Suppress("UNCHECKED_CAST")
        val prefs = YouthModeStore::class.java.getDeclaredField("dataStore").apply { isAccessible = true }.get(store) as DataStore<Preferences>
        prefs.edit {
            it[YouthModeStore.DAILY_USAGE_DATE] = LocalDate.now().minusDays(1).toString()
            it[YouthModeStore.DAILY_USAGE_SECONDS] = 2_400
        }
        store.applyPolicy(User(uid = "u1", isMinor = true))
        // toState is called inside with(store), which puts the store in scope for the call.
        assertEquals(0, with(store) { prefs.data.first().toState() }.dailyUsageSeconds)
    }
}
