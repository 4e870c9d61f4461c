/*
 * Signs in through LoginScreen against MoodlyStubServer, with the real auth stack wired by hand:
 * an in-memory Room database, Retrofit, a token store, message delivery, the WebSocket manager,
 * attribution and push. The fields are built in declaration order, so the server starts before
 * Retrofit reads its baseUrl, and delivery exists before the repository and socket that take it.
 * The test enters a phone number, accepts the agreement dialog, reads the SMS code the stub
 * recorded for that number, enters it and signs in. awaitUntil pumps the main looper between
 * checks because server answers arrive on OkHttp's threads.
 */
package com.meldabex.moodly.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.network.AttributionApiService
import com.meldabex.moodly.data.network.AuthApiService
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.network.PushApiService
import com.meldabex.moodly.data.network.UserApiService
import com.meldabex.moodly.data.repository.AuthRepositoryImpl
import com.meldabex.moodly.data.repository.MessageRepositoryImpl
import com.meldabex.moodly.data.repository.UserRepositoryImpl
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.data.stream.DeliveryAccount
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator
import com.meldabex.moodly.data.stream.ReliableMessageDelivery
import com.meldabex.moodly.integration.attribution.AttributionReporter
import com.meldabex.moodly.integration.attribution.OaidProvider
import com.meldabex.moodly.integration.push.PushManager
import com.meldabex.moodly.stubserver.MoodlyStubServer
import com.meldabex.moodly.ui.auth.AuthViewModel
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * As rule order 0, this registers the activity before the compose rule tries to launch it.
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
     * Started while the test instance is constructed, so baseUrl is ready for the Retrofit field
     * below.
     */
    private val server = MoodlyStubServer().start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * allowMainThreadQueries lets DAO calls run on the main thread, where Room otherwise throws.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).allowMainThreadQueries().build()
    private val retrofit = Retrofit.Builder().baseUrl(server.baseUrl + "/")
        .addConverterFactory(GsonConverterFactory.create()).build()
    /**
     * One token store is shared by delivery, the socket, auth, user, attribution and push, so a
     * login stored by one is seen by all.
     */
    private val tokens = AuthTokenStore(context, YouthModeStore(context))
    /**
     * The delivery account's id is the cached user's uid, or an empty string while nobody is
     * signed in.
     */
    private val delivery = ReliableMessageDelivery(
        db, object : DeliveryAccount { override fun currentId() = tokens.currentCachedUser?.uid.orEmpty() },
        retrofit.create(MessageApiService::class.java), retrofit.create(ChatApiService::class.java),
        LocallyDeletedMessageStore(context), Gson(),
    )
    private val messages = MessageRepositoryImpl(retrofit.create(MessageApiService::class.java), db.messageDao(), LocallyDeletedMessageStore(context), null, delivery)
    /**
     * The same socket goes to both AuthRepositoryImpl and AuthViewModel.
     */
    private val socket = GlobalWebSocketManager(OkHttpClient(), tokens, RealtimeMessagePersistenceCoordinator(messages), delivery)
    private val viewModel = AuthViewModel(
        AuthRepositoryImpl(
            retrofit.create(AuthApiService::class.java), tokens, db.chatDao(), db.messageDao(), db.chatSettingsSnapshotDao(), socket,
            AttributionReporter(context, tokens, OaidProvider(context), retrofit.create(AttributionApiService::class.java)),
        ),
        UserRepositoryImpl(retrofit.create(UserApiService::class.java), tokens),
        socket, CurrentUserProvider(), PushManager(context, tokens, retrofit.create(PushApiService::class.java)),
    )

    /**
     * The socket is disconnected first, then the stub server closed, then the database closed.
     */
    @After fun stop() { socket.disconnect(); server.close(); db.close() }

    /** The view model resumes on the main looper; the server answers on OkHttp's threads. */
    private fun awaitUntil(done: () -> Boolean) {
        // A 10 s deadline. On timeout the failure message includes the view model's current UI
        // state.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; state=${viewModel.uiState.value}" }
            // Runs tasks queued on the main looper, such as coroutine resumptions. The short sleep
            // gives OkHttp threads time to deliver the next response.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Lets Compose recompose with the new state before the next node query.
        compose.waitForIdle()
    }

    @Test
    fun agreeingInTheDialogSendsTheCodeAndTheCodeSignsIn() {
        var signedIn = 0
        // The first callback is the sign-in one and is counted. The other two are no-ops.
        compose.setContent { LoginScreen({ signedIn++ }, {}, {}, viewModel) }
        compose.onNodeWithText("手机号").performTextInput("13800000009")
        compose.onNodeWithText("获取验证码").performClick()
        // The agreement was not ticked, so the screen asks for it before any code is sent.
        compose.onNodeWithText("同意并继续").performClick()
        // Waits both for the stub to have issued a code for this number and for the view model to
        // mark the code as sent.
        awaitUntil { server.smsCode("13800000009") != null && viewModel.uiState.value.isCodeSent }
        // The code cannot be null here, since the wait above required it.
        compose.onNodeWithText("验证码").performTextInput(server.smsCode("13800000009")!!)
        compose.onNodeWithText("登录").performClick()
        // Waits until the sign-in callback has fired once.
        awaitUntil { signedIn == 1 }
        assertEquals(1, signedIn)
    }
}
