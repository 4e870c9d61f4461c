/*
 * Checks what ChatDetailViewModel leaves on screen after the backend rejects a send with 400, once
 * with ReliableMessageDelivery handed to MessageRepositoryImpl and once without it.
 * viewModel(durableOutbox) wires real Room, repositories and a MockWebServer-backed Retrofit.
 * Dependencies that sending never reaches are filled with reflective proxies from unused().
 * failedSendLeavesOnScreen collects events, sends one message, and runs the main looper until a
 * ShowToast arrives, then returns the ids held in the Success state. Both runs in the test share
 * the one in-memory database and server.
 */
package com.meldabex.moodly.ui.chat

import android.content.Context
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.StickerLibraryCacheStore
import com.meldabex.moodly.data.network.AnalyticsApiService
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.repository.InnerOSCopyController
import com.meldabex.moodly.data.repository.MessageRepositoryImpl
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.data.stream.DeliveryAccount
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator
import com.meldabex.moodly.data.stream.ReliableMessageDelivery
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.integration.analytics.UmengInitializer
import java.lang.reflect.Proxy
import java.net.InetAddress
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ChatDetailViewModelSendTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).allowMainThreadQueries().build()
    // The backend turns the message down with a definite 400, so the send is not retried blindly.
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Only a POST to chat c1's messages gets the 400 with a detail body. Every other
            // request gets 404, so any other call the view model makes fails.
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.method == "POST" && request.path == "/chat/v1/chats/c1/messages") {
                    MockResponse().setResponseCode(400).setBody("""{"detail":"消息发送失败"}""")
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        start(InetAddress.getLoopbackAddress(), 0)
    }
    private val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
        .addConverterFactory(GsonConverterFactory.create()).build()

    @After
    fun stop() {
        server.shutdown()
        db.close()
    }

    /** Interfaces the send path never reaches; any suspend call answers with an error. */
    private inline fun <reified T : Any> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ ->
            Resource.Error(message = "unused")
        } as T

    private fun viewModel(durableOutbox: Boolean): ChatDetailViewModel {
        val youth = YouthModeStore(context)
        val tokens = AuthTokenStore(context, youth)
        val users = CurrentUserProvider()
        // Delivery is always built and given to GlobalWebSocketManager. Only the repository's copy
        // depends on durableOutbox.
        val delivery = ReliableMessageDelivery(
            db,
            object : DeliveryAccount { override fun currentId() = "acc" },
            retrofit.create(MessageApiService::class.java),
            retrofit.create(ChatApiService::class.java),
            LocallyDeletedMessageStore(context),
            Gson(),
        )
        val messages = MessageRepositoryImpl(
            retrofit.create(MessageApiService::class.java),
            db.messageDao(),
            LocallyDeletedMessageStore(context),
            reliableDelivery = delivery.takeIf { durableOutbox },
        )
        // The same coordinator goes to both the socket manager and the view model.
        val persistence = RealtimeMessagePersistenceCoordinator(messages)
        return ChatDetailViewModel(
            InnerOSCopyController(retrofit, users, tokens),
            context,
            messages,
            unused(),
            unused(),
            GlobalWebSocketManager(OkHttpClient(), tokens, persistence, delivery),
            persistence,
            ActiveChatSession(),
            ChatRefreshCoordinator(),
            ChatSourceStore(),
            users,
            tokens,
            unused(),
            unused(),
            unused(),
            StickerLibraryCacheStore(context, ChatMediaArchiveStore(context)),
            youth,
            AnalyticsTracker(context, tokens, UmengInitializer(context, tokens), retrofit.create(AnalyticsApiService::class.java)),
        )
    }

    /** Sends "hello" into chat c1 and returns the ids left on screen once the failure toast shows. */
    private fun failedSendLeavesOnScreen(durableOutbox: Boolean): List<String> {
        val vm = viewModel(durableOutbox)
        val events = mutableListOf<ChatDetailEvent>()
        // Collection runs in viewModelScope, so events are only appended while the main looper is
        // being run below.
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        vm.currentChatId = "c1"
        vm.sendMessage(chatId = "c1", content = "hello", clientMessageId = "client-1")
        val deadline = System.currentTimeMillis() + 10_000
        // Polls until a ShowToast appears or ten seconds pass. The assert that follows fails the
        // test if the deadline won.
        while (events.none { it is ChatDetailEvent.ShowToast } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(events.any { it is ChatDetailEvent.ShowToast })
        // The cast fails the test if the state is anything other than Success. Ids are read in
        // display order.
        return (vm.uiState.value as UiState.Success).data.map { it.id }
    }

    @Test
    fun failedSendStaysForRetryOnlyWithDurableOutbox() {
        // The outbox keeps the unconfirmed bubble so it can be retried or cancelled.
        assertEquals(listOf("local_client-1"), failedSendLeavesOnScreen(durableOutbox = true))
        // Without an outbox nothing could retry it, so the bubble goes away.
        assertEquals(emptyList<String>(), failedSendLeavesOnScreen(durableOutbox = false))
    }
}
