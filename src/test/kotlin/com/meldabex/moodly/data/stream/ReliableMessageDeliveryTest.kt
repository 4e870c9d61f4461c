/*
 * Checks that ReliableMessageDelivery keeps a send in its outbox when the server accepts the POST
 * but drops the connection before answering, and that a later recover() confirms it without
 * posting again. The MockWebServer dispatcher counts POSTs in posts. The by-client lookup answers
 * from that same counter, so the lookup reports the message as found only after a POST has landed.
 * The test sends once and checks the Room row and the observed list. It then calls recover() and
 * polls the row until it reads confirmed, and finally checks which message ids are stored.
 */
package com.meldabex.moodly.data.stream

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ReliableMessageDeliveryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).build()
    /**
     * AtomicInteger because MockWebServer runs the dispatcher on its own threads while the test
     * reads the count from the test thread.
     */
    private val posts = AtomicInteger()
    private val server = MockWebServer().apply {
        // The server keeps the first POST but drops the connection before answering, so the
        // client cannot tell whether the message arrived.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A null path becomes empty, so it matches neither route and falls through to the
                // empty page.
                val path = request.path.orEmpty()
                return when {
                    request.method == "POST" && path == "/chat/v1/chats/c1/messages" -> {
                        posts.incrementAndGet()
                        MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                    }
                    // The client id is the last path segment, so a request ending in
                    // by-client/cid-1 is answered with a server message whose extra carries cid-1,
                    // which lets delivery match it to its outbox row.
                    path.startsWith("/chat/v1/chats/c1/messages/by-client/") -> {
                        val clientId = path.substringAfterLast('/')
                        MockResponse().setBody(
                            if (posts.get() == 0) """{"found":false,"message":null}"""
                            else """{"found":true,"message":{"message_id":"srv-1","sender_type":"user",
                                "content":"hello","created_at":"2026-01-01T10:00:00Z",
                                "extra":{"client_message_id":"$clientId"}}}""",
                        )
                    }
                    else -> MockResponse().setBody("""{"items":[],"has_more":false}""")
                }
            }
        }
        // Port 0 lets the system pick a free loopback port; server.url below reads it back.
        start(InetAddress.getLoopbackAddress(), 0)
    }
    private val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
        .addConverterFactory(GsonConverterFactory.create()).build()
    /**
     * The account id is fixed at acc, so outbox rows are keyed by acc and the client id, as the
     * dao lookups below use.
     */
    private val delivery = ReliableMessageDelivery(
        db,
        object : DeliveryAccount { override fun currentId() = "acc" },
        retrofit.create(MessageApiService::class.java),
        retrofit.create(ChatApiService::class.java),
        LocallyDeletedMessageStore(context),
        Gson(),
    )

    @After
    fun stop() {
        server.shutdown()
        db.close()
    }

    @Test
    fun unconfirmedSendStaysInOutboxAndRecoveryDeliversItWithoutPostingTwice() = runBlocking {
        // The dropped connection makes send throw, and runCatching captures that as a failure
        // instead of ending the test.
        val failure = runCatching { delivery.send("c1", SendMessageRequest(content = "hello", client_message_id = "cid-1")) }
        assertTrue(failure.isFailure)
        val row = db.messageDeliveryDao().get("acc", "cid-1")!!
        // State sending with one attempt means the POST was tried once and the row was kept
        // because no answer confirmed it.
        assertEquals("sending" to 1, row.state to row.attempts)
        // Until a server id is known, the observed list shows the message under local_ plus its
        // client id, here local_cid-1.
        val shown = delivery.observe("c1").first().messages.single()
        assertEquals("local_cid-1" to "hello", shown.id to shown.content)

        delivery.recover()
        // Confirmation arrives after recover() returns, so the row is polled every 50 ms, and
        // withTimeout fails the test after ten seconds.
        withTimeout(10_000) {
            while (db.messageDeliveryDao().get("acc", "cid-1")?.state != "confirmed") delay(50)
        }
        // The server id srv-1 must now be stored and the local_ placeholder removed, and a POST
        // count still at one shows recovery used the lookup instead of sending again.
        assertNotNull(db.messageDao().getByMessageId("c1", "srv-1"))
        assertNull(db.messageDao().getByMessageId("c1", "local_cid-1"))
        assertEquals(1, posts.get())
    }
}
