/*
 * Runs MessageRepositoryImpl against a MockWebServer on loopback and an in-memory Room database,
 * both built per test instance and closed in stop. It checks that a fetched page is returned
 * oldest first, written to the database and served back from it, and that messages hidden locally
 * drop out of cached reads. Only one response is enqueued, so the later reads come from the
 * database.
 */
package com.meldabex.moodly.data.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.network.MessageApiService
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class MessageRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, MoodlyDatabase::class.java).build()
    /**
     * Port 0 lets the system pick a free port, and the Retrofit base URL is read from the started
     * server.
     */
    private val server = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }
    private val repository = MessageRepositoryImpl(
        messageApiService = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(MessageApiService::class.java),
        messageDao = db.messageDao(),
        locallyDeletedMessageStore = LocallyDeletedMessageStore(context),
    )

    @After
    fun stop() {
        server.shutdown()
        db.close()
    }

    private fun message(id: String, minute: Int) =
        """{"message_id":"$id","sender_type":"character","content":"text $id","created_at":"2026-01-01T10:0$minute:00Z","extra":{}}"""

    @Test
    fun fetchedPageIsStoredAndReadBackOfflineWithoutLocallyHiddenMessages() = runBlocking {
        // Items arrive out of order as m3, m1, m2, and the fetched result must come back sorted
        // m1, m2, m3.
        server.enqueue(MockResponse().setBody("""{"items":[${message("m3", 3)},${message("m1", 1)},${message("m2", 2)}],"has_more":false}"""))
        val fetched = repository.fetchMessages("c1") as Resource.Success
        assertEquals(listOf("m1", "m2", "m3"), fetched.data.items.map { it.id })

        val cached = repository.fetchCachedMessages("c1", pageSize = 2) as Resource.Success
        // pageSize 2 gives the newest two in ascending order, and hasMore is true because m1 is
        // left.
        assertEquals(listOf("m2", "m3") to true, cached.data.items.map { it.id } to cached.data.hasMore)

        // Hiding touches only local state: cached reads leave m3 out and locallyDeletedMessageIds
        // reports it.
        repository.hideMessagesLocally("c1", listOf("m3"))
        val afterHide = repository.fetchCachedMessages("c1") as Resource.Success
        assertEquals(listOf("m1", "m2"), afterHide.data.items.map { it.id })
        assertEquals(setOf("m3"), repository.locallyDeletedMessageIds("c1"))
    }
}
