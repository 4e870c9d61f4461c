/*
 * Runs the Room message DAO on an in-memory database that each test instance builds and closes
 * after the test. Messages are stored per chat id, paged newest first by created_at, and turned
 * back into models with extra fields such as asr_text. It also checks that replacing a regenerated
 * reply and deleting by id stay inside one chat.
 */
package com.meldabex.moodly.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.model.Message
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoodlyDatabaseTest {
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(),
        MoodlyDatabase::class.java,
    ).build()

    @After
    fun close() = db.close()

    private fun message(id: String, at: String) = Message(
        id = id, sender_type = "user", content = "hi $id", created_at = at,
        extra = mapOf("asr_text" to "spoken"),
    )

    @Test
    fun messagesPersistAndPageNewestFirst() = runBlocking {
        val dao = db.messageDao()
        dao.upsertAll(listOf(message("m1", "2026-01-01T10:00:00"), message("m2", "2026-01-01T10:01:00"),
            message("m3", "2026-01-01T10:02:00")).map { it.toEntity("c1") })
        // Same created_at as m1 but in another chat, so it must not show up in pages or counts for
        // c1.
        dao.upsert(message("x", "2026-01-01T10:00:00").toEntity("other"))

        assertEquals(listOf("m3", "m2"), dao.getLatest("c1", 2).map { it.messageId })
        // getBefore returns the messages older than m2 up to the limit, and only m1 is older.
        assertEquals(listOf("m1"), dao.getBefore("c1", "m2", 10).map { it.messageId })
        val back = dao.getByMessageId("c1", "m2")!!.toModel()
        assertEquals("hi m2", back.content)
        assertEquals("spoken", back.asrText)

        dao.replaceRegeneratedReply("c1", listOf("m3"), listOf(message("m4", "2026-01-01T10:03:00").toEntity("c1")))
        assertNull(dao.getByMessageId("c1", "m3"))
        // m3 was swapped for m4, so the count stays 3: m1, m2 and m4.
        assertEquals(3, dao.countByChatId("c1"))
        dao.deleteByMessageIds("c1", listOf("m1", "m2"))
        assertEquals(listOf("m4"), dao.getLatest("c1", 10).map { it.messageId })
        // The row in the other chat survives the deletions in c1.
        assertEquals(1, dao.countByChatId("other"))
    }
}
