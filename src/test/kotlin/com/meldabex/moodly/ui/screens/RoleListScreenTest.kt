/*
 * Drives RoleListScreen end to end under Robolectric. Real Retrofit-backed character, chat and
 * user repositories talk to a MoodlyStubServer over HTTP and cache into an in-memory Room
 * database, and a RoleListViewModel built from them feeds the composed screen. Before composing,
 * the test signs a phone number in on the server, saves those tokens into the AuthTokenStore that
 * the client's AuthTokenInterceptor is built from, and creates one custom role. Replies arrive on
 * OkHttp threads, so every step after a click waits in awaitUntil, which pumps the main looper and
 * Compose until a condition holds or ten seconds pass.
 */
package com.meldabex.moodly.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.model.CreateCustomCharacterRequest
import com.meldabex.moodly.data.network.AuthTokenInterceptor
import com.meldabex.moodly.data.network.CharacterApiService
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.UserApiService
import com.meldabex.moodly.data.repository.CharacterRepositoryImpl
import com.meldabex.moodly.data.repository.ChatRepositoryImpl
import com.meldabex.moodly.data.repository.ChatSettingsStore
import com.meldabex.moodly.data.repository.UserRepositoryImpl
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.stubserver.MoodlyStubServer
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The role list against the stand-in server: rows, the chat action, a bad role code, and delete. */
@RunWith(RobolectricTestRunner::class)
class RoleListScreenTest {
    /**
     * Robolectric can only start ComponentActivity once its package manager resolves it, so this
     * rule registers the activity with a MAIN/LAUNCHER filter. Order 0 makes it run before the
     * compose rule at order 1 launches that activity. addActivityIfNotPresent leaves an existing
     * entry as it is.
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

    /**
     * Started when the test instance is built, and JUnit builds one instance per test method, so
     * each test gets a fresh server with its own accounts; stop() closes it again.
     */
    private val server = MoodlyStubServer().start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * allowMainThreadQueries lets DAO calls made on the main thread go through, which Room
     * otherwise rejects. Nothing stored in memory outlives db.close().
     */
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).allowMainThreadQueries().build()

    /** What a timeout reports: the view model's friends tab once it exists. */
    private var state: () -> Any? = { null }

    @After fun stop() { server.close(); db.close() }

    /**
     * Polls done until it holds, and fails after 10 s with the current state() in the message.
     * Each round runs queued main-looper tasks, lets Compose settle, then sleeps 20 ms so OkHttp
     * threads can deliver replies. A condition already true on the first check returns at once.
     */
    private fun awaitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${state()}" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    @Test
    fun rowsOpenTheirChatABadCodeIsRefusedAndAChattedRoleCanBeDeleted() {
        val tokens = AuthTokenStore(context, YouthModeStore(context))
        val (access, refresh) = server.signIn("13800000009")
        tokens.saveAuthBlocking(access, refresh, false)
        val client = OkHttpClient.Builder().addInterceptor(AuthTokenInterceptor(tokens, context)).build()
        // Retrofit rejects a base URL whose path does not end in '/', hence the appended slash.
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl + "/").client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val chats = ChatRepositoryImpl(
            retrofit.create(ChatApiService::class.java), db.chatDao(), db.messageDao(), db.chatSettingsSnapshotDao(), ChatSettingsStore(context),
        )
        val characters = CharacterRepositoryImpl(retrofit.create(CharacterApiService::class.java), db.characterDao(), Gson())
        // The user's own custom role (its chat comes with it) is what "我用过的" lists and deletes.
        runBlocking { characters.createCustomCharacter(CreateCustomCharacterRequest(gender = "female", name = "小雨", description = "爱笑的邻居")) }
        val viewModel = RoleListViewModel(
            characters,
            chats,
            UserRepositoryImpl(retrofit.create(UserApiService::class.java), tokens),
            ChatRefreshCoordinator(),
        )
        // Collects every value passed to onOpenChat; the test ends expecting exactly one.
        val opened = mutableListOf<String>()
        // From here on, a timeout message prints the friends tab instead of null.
        state = { viewModel.uiState.value.friends }
        compose.setContent {
            RoleListScreen(onBack = {}, onRoleClick = {}, onShareClick = {}, onOpenChat = { opened += it }, onCreateClick = {}, viewModel = viewModel)
        }
        // 陆廷 is a system role on the server, so its name on screen means the role list has loaded.
        // Substring matching accepts row text that holds more than the name.
        awaitUntil("the hot list") { compose.onAllNodesWithText("陆廷", substring = true).fetchSemanticsNodes().isNotEmpty() }

        // Several rows carry this action, so only the first is clicked; the wait below needs
        // onOpenChat to have fired.
        compose.onAllNodesWithText("去聊天").onFirst().performClick()
        awaitUntil("the chat to open") { opened.isNotEmpty() }
        // Passes if any row on screen offers 继续聊天.
        compose.onAllNodesWithText("继续聊天").onFirst().assertExists()

        // No share code has been issued on this server, so "nope" (looked up as NOPE) matches
        // nothing. Redeem then answers 404 REDEEM_CODE_INVALID with 兑换码无效, which the wait expects
        // as the latest toast.
        compose.onNodeWithText("输入角色码").performTextInput("nope")
        compose.onNodeWithText("兑换").performClick()
        awaitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "兑换码无效" }

        compose.onNodeWithText("我用过的").performClick()
        // Times out if the tab shows no 删除 button or more than one.
        awaitUntil("the chatted role") { compose.onAllNodesWithText("删除").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("删除").performClick()
        // Delete needs this confirmation. The row only counts as gone once the friends list is
        // empty and pendingDeleteRoleId is back to null, so a dialog left open keeps the wait
        // running.
        compose.onNodeWithText("确定删除").performClick()
        awaitUntil("the row to go") { viewModel.uiState.value.friends.roles.isEmpty() && viewModel.uiState.value.pendingDeleteRoleId == null }
        // The earlier chat action must have fired exactly once. No hot-list entry may still show
        // 小雨 as chatted after the delete.
        assertEquals(1, opened.size)
        assertTrue(viewModel.uiState.value.hot.roles.none { it.name == "小雨" && it.isChatted })
    }
}
