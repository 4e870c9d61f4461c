/*
 * Serializes local message writes per chat. persist holds a per-chat mutex around the repository
 * write and rethrows failures. awaitPendingWrites takes the same mutex to wait for in-flight
 * writes. Ids are trimmed first, so padded and unpadded ids share one lock.
 */
package com.meldabex.moodly.data.stream

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.repository.MessageRepository

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class RealtimeMessagePersistenceCoordinator @Inject constructor(
    private val messageRepository: MessageRepository,
) {
    /**
     * Holds one mutex per distinct trimmed chat id; nothing here ever removes an entry.
     */
    private val locksByChatId = ConcurrentHashMap<String, Mutex>()

    suspend fun persist(chatId: String, message: Message) {
        val normalizedChatId = chatId.trim()
        if (normalizedChatId.isBlank() || message.id.isBlank()) return
        locksByChatId.getOrPut(normalizedChatId) { Mutex() }.withLock {
            val result = messageRepository.persistLocalMessage(normalizedChatId, message)
            if (result is Resource.Error) {
                // An error without a throwable still surfaces as an exception.
                throw result.throwable ?: IllegalStateException("message persistence failed")
            }
        }
    }

    suspend fun awaitPendingWrites(chatId: String) {
        val normalizedChatId = chatId.trim()
        if (normalizedChatId.isBlank()) return
        // Acquiring the chat's lock waits until any in-flight persist for it has finished.
        locksByChatId.getOrPut(normalizedChatId) { Mutex() }.withLock {
            Unit
        }
    }
}
