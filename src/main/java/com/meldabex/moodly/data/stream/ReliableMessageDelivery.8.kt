package com.meldabex.moodly.data.stream

import androidx.room.withTransaction
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.MessageListResponse
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.repository.ChatFirstScreenMessageMemoryCache
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Syncs and fetches recent chat messages, with per-chat locking and a short-lived
// result cache, plus the canonical-message and hidden-message checks.
@Singleton
class ReliableMessageDelivery @Inject internal constructor(
    internal val db: MoodlyDatabase,
    private val api: MessageApiService,
) {
    private val mediaArchive: ChatMediaArchiveStore? = null

    @Volatile
    private var appActive = false
    /**
     * Fixed stripe of 64 mutexes, so two chats whose hashes land on the same slot wait on each
     * other. The index is taken after ushr 1, which clears the sign bit, so it is never negative.
     */
    private val recentLocks = Array(64) { Mutex() }
    /**
     * Keyed by (account, chat). Each value holds the time it was stored and the result, and
     * entries are only ever overwritten, never removed.
     */
    private val recentResults = ConcurrentHashMap<Pair<String, String>, Pair<Long, RecentResult>>()

    suspend fun syncChat(account: String, chat: String): SyncOutcome {
        // While the app is not active no network call is made, and the sync reports no change.
        if (!appActive) return SyncOutcome(false, false)
        val refreshed = refreshRecent(account, chat)
        return SyncOutcome(refreshed.changed, false)
    }

    suspend fun fetchRecentPage(chat: String): MessageListResponse =
        refreshRecent(accountId() ?: error("请先登录"), chat).page

    private suspend fun refreshRecent(account: String, chat: String): RecentResult {
        // One lock out of a fixed stripe, picked by account and chat.
        recentLocks[((account + chat).hashCode() ushr 1) % recentLocks.size].withLock {
            // The account is checked again after the lock is taken, after the network call and
            // inside the transaction, because the signed-in account can change while this function
            // is suspended.
            requireAccount(account)
            val cacheKey = account to chat
            // Reuse a result computed less than 1.5 s ago.
            recentResults[cacheKey]
                ?.takeIf { now() - it.first < 1_500L }
                ?.let { return it.second.copy(changed = false) }

            // Snapshot of the 20 newest local rows, taken before the fetch. It is passed to the
            // merge as the state the request was built from.
            val localAtStart = db.messageDao().getLatest(chat, 20)
                .associateBy { it.messageId }
            // Ids with the "local_" prefix and voice-call turns are not sent to the server. When
            // nothing remains, the plain page fetch is used instead.
            val localVisibleIds = localAtStart.values
                .filterNot { it.messageId.startsWith("local_") }
                .filterNot { it.toModel().isVoiceCallTurnMessage() }
                .map { it.messageId }
            val page = if (localVisibleIds.isEmpty()) api.fetchMessages(chat, null, 20)
            else api.fetchRecentMessages(chat, localVisibleIds.joinToString(","), 20)

            requireAccount(account)
            var changed = false
            val changedMessages = mutableListOf<Message>()
            val visibleMessages = mutableListOf<Message>()
            db.withTransaction {
                requireAccount(account)
                // Deletions are reconciled on the merge results, so both steps run in one
                // transaction and either both apply or neither does.
                var results = dao.applyRecentWindow(chat, page.messages, localAtStart)
                results = dao.reconcileAuthoritativeDeletions(chat, page.messages, localVisibleIds.toSet(), results)
                results.forEach { result ->
                    when (result) {
                        is MergeResult.Ignored, is MergeResult.Hidden ->
                            if (result.message.toModel().isVoiceCallTurnMessage() || result.message.isEmpty()) Unit
                            else visibleMessages += result.message.toModel()
                        is MergeResult.Changed -> {
                            changed = true
                            val model = result.message.toModel()
                            changedMessages += model
                            // A changed voice-call turn still counts toward changed and the media
                            // archive, but it is never added to the visible list.
                            if (model.isVoiceCallTurnMessage()) return@forEach
                            if (result.message.messageId.startsWith("local_")) return@forEach
                            db.messageDao().getById(result.local.messageId)?.let {
                                // The stored row for the local id is marked SYNC_ERROR whenever a
                                // non-local message changes.
                                db.messageDao().upsert(it.copy(pendingStatus = PendingStatus.SYNC_ERROR))
                            }
                            if (result.message.isEmpty()) return@forEach
                            // When the server sequence moved, any entry with the new sequence is
                            // dropped, and so is the local_ placeholder for this id, so the
                            // message is not listed twice.
                            if (result.message.serverSeq != result.local.serverSeq) visibleMessages.removeAll {
                                (result.message.serverSeq != null && it.serverSeq == result.message.serverSeq) ||
                                    (it.id == result.local.messageId &&
                                        it.clientMsgId?.startsWith("local_") == true)
                            }
                            val idx = visibleMessages.indexOfFirst { it.id == result.message.messageId }
                            val current = visibleMessages.getOrNull(idx)
                            when {
                                idx < 0 -> visibleMessages += result.message.toModel()
                                current == null -> Unit
                                // Entries without a server sequence, or with an edit, are replaced
                                // by the server copy. The attachment identity and the voice
                                // transcript are kept from the current entry.
                                current.serverSeq == null || current.editedAt != null ->
                                    visibleMessages[idx] = result.message.toModel().copy(
                                        attachments = SafeAttachmentIdentityResolver
                                            .resolve(current.attachments, result.message.attachments.map { it.toModel() }),
                                        voiceTranscript = current.voiceTranscript,
                                    )
                                else -> Unit
                            }
                        }
                    }
                }
            }
            // Drop the chat's cached first screen when anything changed.
            if (changed) ChatFirstScreenMessageMemoryCache.clear(chat)
            // The media archive is only scheduled if the same account is still signed in.
            if (accountId() == account) mediaArchive?.scheduleArchive(chat, changedMessages)
            // The cached copy stores changed=true, but a cache hit returns changed=false, so a
            // change is reported only once.
            return RecentResult(page.copy(visibleMessages), changed).also {
                recentResults[cacheKey] = now() to it
            }
        }
    }

    suspend fun canonicalSnapshot(chat: String, message: Message): Message? {
        val account = accountId() ?: return null
        if (isSuppressed(account, chat, message)) return null
        return message
    }
    suspend fun isHidden(chat: String, id: String): Boolean {
        val account = accountId() ?: return true
        return dao.member(account, chat, id)?.deleted == true
    }
}
