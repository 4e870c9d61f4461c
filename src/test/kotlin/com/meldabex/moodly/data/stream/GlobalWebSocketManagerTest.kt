/*
 * Wires GlobalWebSocketManager to MoodlyStubServer with a real AuthTokenStore and
 * ReliableMessageDelivery. It checks that events the server pushes arrive as AppRealtimeEvent
 * values on manager.events, and that a proactive message is persisted through the coordinator and
 * not replayed to a later collector. It also checks that a dropped socket comes back and that
 * disconnect closes it. Persistence goes to a proxy repository that records each call, and socket
 * counts are polled on the server because connecting happens away from the test's coroutine.
 */
package com.meldabex.moodly.data.stream

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.stubserver.MoodlyStubServer
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class GlobalWebSocketManagerTest {
    private val server = MoodlyStubServer().start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).build()
    private val persisted = mutableListOf<Pair<String, String>>()
    /**
     * Any MessageRepository method other than persistLocalMessage fails the check, and each call
     * records its chat id and message id.
     */
    private val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MessageRepository::class.java)) { _, method, args ->
        check(method.name == "persistLocalMessage")
        persisted += args[0] as String to (args[1] as Message).id
        Resource.success(Unit)
    } as MessageRepository
    private val retrofit = Retrofit.Builder().baseUrl(server.baseUrl + "/").addConverterFactory(GsonConverterFactory.create()).build()
    private val tokens = AuthTokenStore(context, YouthModeStore(context))
    private val manager = GlobalWebSocketManager(
        OkHttpClient(), tokens, RealtimeMessagePersistenceCoordinator(repository),
        ReliableMessageDelivery(db, object : DeliveryAccount { override fun currentId() = "acc" }, retrofit.create(MessageApiService::class.java), retrofit.create(ChatApiService::class.java), LocallyDeletedMessageStore(context), Gson()),
    )

    /**
     * Disconnects the manager before closing the server and database it uses.
     */
    @After fun stop() { manager.disconnect(); server.close(); db.close() }

    /**
     * Polls every 20 ms until the server holds exactly n sockets for this phone, and fails after
     * 10 s.
     */
    private suspend fun sockets(n: Int) = withTimeout(10_000) { while (server.openSockets("13800000009") != n) delay(20) }

    @Test
    fun serverEventsArriveAsAppEventsMessagesAreStoredAndADropReconnects() = runBlocking {
        val (token, refresh) = server.signIn("13800000009")
        // Tokens are saved before connectIfNeeded so the connection has a session to use.
        tokens.saveAuth(token, refresh)
        manager.connectIfNeeded()
        sockets(1)

        server.pushEvent("13800000009", "real_name_auth_prompt", mapOf("trigger_id" to "t1", "config" to mapOf("enabled" to true, "canClose" to false, "title" to "实名")))
        // Collected only after the push, so the event must still be held for a collector that
        // arrives late.
        val prompt = withTimeout(10_000) { manager.events.first { it is AppRealtimeEvent.RealNameAuthPrompt } } as AppRealtimeEvent.RealNameAuthPrompt
        assertEquals("t1" to "实名", prompt.triggerId to prompt.config.title)
        assertEquals(false, prompt.config.canClose)

        val message = mapOf("message_id" to "m9", "sender_type" to "character", "content" to "在吗", "created_at" to "2026-01-01T10:00:00Z")
        // Starting undispatched subscribes the collector before the push is sent.
        val next = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { manager.events.first { it is AppRealtimeEvent.ProactiveMessage } } }
        server.pushEvent("13800000009", "proactive_message", mapOf("chat_id" to "chat_1", "message" to message))
        val proactive = next.await() as AppRealtimeEvent.ProactiveMessage
        assertEquals("chat_1" to "在吗", proactive.chatId to proactive.message.content)
        // By the time the event is seen, the message has already been passed to
        // persistLocalMessage.
        assertEquals(listOf("chat_1" to "m9"), persisted)
        // A screen that starts collecting later is not handed the message again (it would count as unread twice);
        // the socket's thread drops it from the replay just after handing it out.
        withTimeout(2_000) { while (withTimeoutOrNull(50) { manager.events.first { it is AppRealtimeEvent.ProactiveMessage } } != null) delay(20) }

        server.dropSockets("13800000009")
        // The manager opens a new socket on its own after the server drops it.
        sockets(1)   // reconnected while in the foreground
        manager.disconnect()
        // After disconnect no socket stays open for this phone.
        sockets(0)
    }
}
