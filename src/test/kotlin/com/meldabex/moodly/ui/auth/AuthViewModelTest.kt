/*
 * Drives AuthViewModel through SMS sign-in and two refusals, using real repositories, in-memory
 * Room and a Retrofit client aimed at MoodlyStubServer. ReliableMessageDelivery and
 * MessageRepositoryImpl feed one GlobalWebSocketManager, which the auth repository and the view
 * model both receive. A MainScope coroutine gathers view-model events into events. awaitUntil runs
 * the Robolectric main looper until a wanted event or state shows up, because results come back on
 * OkHttp threads and resume on the main looper.
 */
package com.meldabex.moodly.ui.auth

import android.content.Context
import android.os.Looper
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
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    private val server = MoodlyStubServer().start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Room queries are allowed on the main thread, where the view model's coroutines resume in
     * this test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Retrofit rejects a base URL that does not end in a slash, hence the appended slash.
     */
    private val retrofit = Retrofit.Builder().baseUrl(server.baseUrl + "/")
        .addConverterFactory(GsonConverterFactory.create()).build()
    private val tokens = AuthTokenStore(context, YouthModeStore(context))
    /**
     * The delivery account is the cached user's uid, or empty before anyone signs in.
     */
    private val delivery = ReliableMessageDelivery(
        db, object : DeliveryAccount { override fun currentId() = tokens.currentCachedUser?.uid.orEmpty() },
        retrofit.create(MessageApiService::class.java), retrofit.create(ChatApiService::class.java),
        LocallyDeletedMessageStore(context), Gson(),
    )
    private val messages = MessageRepositoryImpl(retrofit.create(MessageApiService::class.java), db.messageDao(), LocallyDeletedMessageStore(context), null, delivery)
    private val socket = GlobalWebSocketManager(OkHttpClient(), tokens, RealtimeMessagePersistenceCoordinator(messages), delivery)
    private val currentUser = CurrentUserProvider()
    private val viewModel = AuthViewModel(
        AuthRepositoryImpl(
            retrofit.create(AuthApiService::class.java), tokens, db.chatDao(), db.messageDao(), db.chatSettingsSnapshotDao(), socket,
            AttributionReporter(context, tokens, OaidProvider(context), retrofit.create(AttributionApiService::class.java)),
        ),
        UserRepositoryImpl(retrofit.create(UserApiService::class.java), tokens),
        socket, currentUser, PushManager(context, tokens, retrofit.create(PushApiService::class.java)),
    )
    private val events = mutableListOf<AuthEvent>()
    /**
     * UNDISPATCHED runs the collector at once up to its first suspension, so it is already
     * collecting before any test step runs. A normally dispatched launch would only start once the
     * main looper is run.
     */
    private val scope = MainScope().also { it.launch(start = CoroutineStart.UNDISPATCHED) { viewModel.events.toList(events) } }

    /**
     * The collector is cancelled first, then the socket, server and database are closed.
     */
    @After fun stop() { scope.cancel(); socket.disconnect(); server.close(); db.close() }

    /** The view model resumes on the main looper; the server answers on OkHttp's threads. */
    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // After ten seconds check throws with the current state and events, which shows where
            // the flow stopped.
            check(System.currentTimeMillis() < end) { "timed out; state=${viewModel.uiState.value} events=$events" }
            // idle() runs the main-looper tasks where view-model continuations wait, and the short
            // sleep gives OkHttp threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theCodeTheServerSentSignsTheUserIn() {
        // A number typed with dashes must reach the server as digits only, since the code is later
        // read back and the user checked under the digit-only number.
        viewModel.onPhoneChanged("138-0000-0001")
        // Agreement must be accepted before a code can be sent, as the second test shows.
        viewModel.toggleAgreementAccepted()
        viewModel.sendCode()
        awaitUntil { AuthEvent.CodeSentSuccess in events }
        assertTrue(viewModel.uiState.value.isCodeSent)
        // A successful send starts a countdown at 60.
        assertEquals(60, viewModel.uiState.value.countdown)

        viewModel.onCodeChanged(server.smsCode("13800000001")!!)
        viewModel.login()
        awaitUntil { AuthEvent.LoginSuccess in events }
        assertEquals("13800000001", currentUser.currentUser.value?.phone)
        assertEquals(currentUser.currentUser.value, viewModel.currentUser.value)
        assertTrue(!tokens.currentToken.isNullOrBlank())
        // After login the countdown is back at 0 and isCodeSent is false.
        assertEquals(0 to false, viewModel.uiState.value.countdown to viewModel.uiState.value.isCodeSent)
    }

    @Test
    fun noCodeWithoutConsentAndAWrongCodeIsRefused() {
        viewModel.onPhoneChanged("13800000002")
        // Without agreement the view model emits AgreementConfirmationRequired, and the null
        // smsCode shows no request reached the server.
        viewModel.sendCode()
        awaitUntil { AuthEvent.AgreementConfirmationRequired in events }
        assertNull(server.smsCode("13800000002"))

        viewModel.toggleAgreementAccepted()
        viewModel.sendCode()
        awaitUntil { AuthEvent.CodeSentSuccess in events }
        // Picks a code guaranteed to differ from the issued one: if the server issued 000000 the
        // test types 111111, otherwise 000000.
        val wrong = if (server.smsCode("13800000002") == "000000") "111111" else "000000"
        viewModel.onCodeChanged(wrong)
        viewModel.login()
        // A refused login sets LoginFailed with a non-blank server message, leaves no current user
        // and never emits LoginSuccess.
        awaitUntil { viewModel.uiState.value.error == AuthError.LoginFailed }
        assertTrue(!viewModel.uiState.value.serverMessage.isNullOrBlank())
        assertNull(currentUser.currentUser.value)
        assertTrue(AuthEvent.LoginSuccess !in events)
    }
}
