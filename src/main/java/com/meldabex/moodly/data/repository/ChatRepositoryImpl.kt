/*
 * Serves chat lists, sessions and per-chat settings by combining a remote chat API with local DAOs
 * and a settings store. Chat lists come from the server, are sorted by latest message and written
 * through to the chat table. On failure, or on an empty answer, they fall back to the cached rows.
 * Settings, voice options and the user's voices sit in in-memory TimedCache entries, each guarded
 * by its own mutex with a five-minute window; settings are also persisted to a snapshot table and
 * the settings store. Each method catches Throwable and returns Resource.error with a user-facing
 * message instead of throwing.
 */
package com.meldabex.moodly.data.repository

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.TimelineSortUtils
import com.meldabex.moodly.data.local.ChatDao
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao
import com.meldabex.moodly.data.local.MessageDao
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.local.toSnapshotEntity
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.ChatSessionSnapshot
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.CreateChatRequest
import com.meldabex.moodly.data.model.MarkReadRequest
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.OfficialAccountStatus
import com.meldabex.moodly.data.model.UpdateChatSettingsRequest
import com.meldabex.moodly.data.model.VoiceOption
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Five minutes in milliseconds (5 × 60 × 1,000 = 300,000), passed to isFresh for per-chat settings
 * entries.
 */
private const val CHAT_SETTINGS_CACHE_TTL_MS = 5 * 60 * 1_000L

/**
 * The same five-minute window, shared by the voice options cache and the user's voices cache.
 */
private const val CHAT_VOICE_CACHE_TTL_MS = 5 * 60 * 1_000L

@Singleton
class ChatRepositoryImpl @Inject constructor(
    private val chatApiService: ChatApiService,
    private val chatDao: ChatDao,
    private val messageDao: MessageDao,
    private val chatSettingsSnapshotDao: ChatSettingsSnapshotDao,
    private val chatSettingsStore: ChatSettingsDataSource,
    private val chatMediaArchiveStore: ChatMediaArchiveStore? = null
) : ChatRepository {
    /**
     * Each cache has its own mutex, so a slow settings request does not block voice lookups. The
     * caches below are only read and written while their mutex is held.
     */
    private val settingsMutex = Mutex()
    private val voiceOptionsMutex = Mutex()
    private val chatMyVoicesMutex = Mutex()
    /**
     * Keyed by chatId exactly as passed, without trimming, while loadPersistedSettings trims.
     * Entries seeded from persisted data are stamped 0L rather than the load time.
     */
    private val settingsCache = mutableMapOf<String, TimedCache<ChatSettingsResponse>>()
    private var voiceOptionsCache: TimedCache<List<VoiceOption>>? = null
    private var chatMyVoicesCache: TimedCache<List<MyVoiceItem>>? = null

    /**
     * Reads every stored chat and overlays is_pinned from local preferences before
     * TimelineSortUtils orders the list by latest message.
     */
    override suspend fun fetchCachedChats(): Resource<List<ChatItem>> {
        return try {
            val chats = TimelineSortUtils.sortChatsByLatestMessage(
                chatDao.getAll()
                    .map { entity -> entity.toModel().applyLocalSettings() }
            )
            Resource.success(chats)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun fetchCachedSessionSnapshot(chatId: String): Resource<ChatSessionSnapshot?> {
        return try {
            // A blank id returns success with null before any storage is read; the return leaves
            // the try block directly.
            val normalizedChatId = chatId.trim().ifBlank { return Resource.success(null) }
            val chat = chatDao.getByChatId(normalizedChatId)?.toModel()?.applyLocalSettings()
            val settings = loadPersistedSettings(normalizedChatId)
            // Either half may be missing: a chat row without settings, or settings without a row,
            // still yields a snapshot. Only when both are absent is the result null.
            if (chat == null && settings == null) {
                Resource.success(null)
            } else {
                Resource.success(
                    ChatSessionSnapshot(
                        chat = chat,
                        settings = settings
                    )
                )
            }
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    /**
     * The no-argument overload always requests the non-youth list.
     */
    override suspend fun fetchChats(): Resource<List<ChatItem>> = fetchChats(youthMode = false)

    override suspend fun fetchChats(youthMode: Boolean): Resource<List<ChatItem>> {
        return try {
            // takeIf turns false into null, so the youth flag is passed only when it is true.
            val source = TimelineSortUtils.sortChatsByLatestMessage(
                chatApiService.fetchChats(youthMode.takeIf { it }).items.orEmpty()
                    .map { it.applyLocalSettings() }
            )
            // An empty server list does not wipe a non-empty cache. For example, if the server
            // returns 0 chats and 3 are cached, the 3 cached chats are returned and the table is
            // left untouched.
            if (source.isEmpty()) {
                val cached = (fetchCachedChats() as? Resource.Success)?.data.orEmpty()
                if (cached.isNotEmpty()) {
                    return Resource.success(cached)
                }
            }
            // Otherwise the table is replaced as a whole, so chats the server no longer lists
            // disappear locally.
            chatDao.clearAll()
            chatDao.upsertAll(source.map { it.toEntity() })
            Resource.success(source)
        } catch (t: Throwable) {
            // A network or storage error falls back to the cached rows, and an error is returned
            // only when nothing is cached.
            val cached = (fetchCachedChats() as? Resource.Success)?.data.orEmpty()
            if (cached.isNotEmpty()) {
                Resource.success(cached)
            } else {
                Resource.error(t, t.toUserFacingMessage())
            }
        }
    }

    override suspend fun fetchUnreadExists(): Resource<Boolean> {
        return try {
            Resource.success(chatApiService.fetchUnreadExists().exists)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun fetchOfficialAccountStatus(): Resource<OfficialAccountStatus> {
        return try {
            val status = chatApiService.fetchOfficialAccountStatus()
            // When the status carries the official chat, that chat is written into the chat table
            // with is_pinned taken from local preferences.
            status.chat?.let { chat ->
                chatDao.upsertAll(listOf(chat.applyLocalSettings().toEntity()))
            }
            Resource.success(status)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    /**
     * After creating the chat on the server, this looks it up in a refreshed chat list, then in
     * the local table, and finally stores a placeholder row built from the creation response.
     */
    override suspend fun openChat(characterUid: String, youthMode: Boolean): Resource<ChatItem> {
        return try {
            val created = chatApiService.openChat(CreateChatRequest(characterUid, youthMode = youthMode))
            // A refresh error is not fatal, because the Error branch falls through to the local
            // lookup. Since fetchChats itself falls back to cache, Success may also mean cached
            // rows that lack the new chat.
            when (val refreshed = fetchChats(youthMode)) {
                is Resource.Success -> {
                    val found = refreshed.data.firstOrNull { it.id == created.chatId }
                    if (found != null) return Resource.success(found.applyLocalSettings())
                }

                is Resource.Error -> Unit
                is Resource.Loading -> return Resource.error(null, "打开聊天失败")
            }

            chatDao.getByChatId(created.chatId)?.toModel()?.let { local ->
                return Resource.success(local.applyLocalSettings())
            }

            // The placeholder has an empty name and preview. Its last_message_time is the
            // created_at of the last assistant message in the creation response, or empty when
            // that list is empty.
            val placeholder = ChatItem(
                id = created.chatId,
                character_uid = created.characterUid,
                character_name = "",
                last_message = "",
                last_message_time = created.assistantMessages.lastOrNull()
                    ?.normalizedForChatUi()?.created_at.orEmpty(),
                unread_count = 0,
                is_pinned = false,
                is_online = false,
                availability = "available"
            )
            // The placeholder is stored so later local lookups find the chat without another
            // server round trip.
            chatDao.upsertAll(listOf(placeholder.toEntity()))
            Resource.success(placeholder.applyLocalSettings())
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun findChatByCharacterUid(characterUid: String): Resource<ChatItem?> {
        return try {
            // Found rows are returned without applyLocalSettings, unlike findChatById, so is_pinned
            // reflects the stored entity.
            chatDao.getByCharacterUid(characterUid)?.toModel()?.let { return Resource.success(it) }
            // On a local miss, this refreshes the list and ignores the result, since a successful
            // refresh rewrites the table. It then looks up again, returning null if the table
            // still lacks the chat.
            fetchChats()
            Resource.success(chatDao.getByCharacterUid(characterUid)?.toModel())
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun findChatById(chatId: String): Resource<ChatItem?> {
        return try {
            // Same local-then-refresh lookup as findChatByCharacterUid, but both results get the
            // local pin overlay.
            chatDao.getByChatId(chatId)?.toModel()?.let { return Resource.success(it.applyLocalSettings()) }
            fetchChats()
            Resource.success(chatDao.getByChatId(chatId)?.toModel()?.applyLocalSettings())
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun upsertChat(chat: ChatItem): Resource<Unit> {
        return try {
            // Writes the item exactly as given, with no local pin overlay.
            chatDao.upsertAll(listOf(chat.toEntity()))
            Resource.success(Unit)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun clearLocalChatList(): Resource<Unit> {
        return try {
            chatDao.clearAll()
            Resource.success(Unit)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun markRead(chatId: String, upToMessageId: String): Resource<Unit> {
        return try {
            // The local unread count is zeroed only after the server call returns, so a thrown
            // error leaves it unchanged.
            chatApiService.markRead(chatId, MarkReadRequest(upToMessageId))
            chatDao.updateUnreadCount(chatId, 0)
            Resource.success(Unit)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun deleteMessages(chatId: String): Resource<Unit> {
        return try {
            // The server deletion runs first; if it throws, no local messages, media or preview
            // are touched.
            chatApiService.deleteMessages(chatId)
            messageDao.clearByChatId(chatId)
            chatMediaArchiveStore?.clearChat(chatId)
            // Keep the local preview in sync so the chat-list entry matches the now-empty chat.
            chatDao.clearChatPreview(chatId)
            Resource.success(Unit)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun deleteChat(chatId: String): Resource<Unit> {
        return try {
            // After the server call, this removes the messages, archived media, the chat row, the
            // settings snapshot row and the settings store copy, in that order.
            chatApiService.deleteChat(chatId)
            messageDao.clearByChatId(chatId)
            chatMediaArchiveStore?.clearChat(chatId)
            chatDao.deleteByChatId(chatId)
            chatSettingsSnapshotDao.deleteByChatId(chatId)
            chatSettingsStore.clearCachedSettings(chatId)
            Resource.success(Unit)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun toggleChatBlock(chatId: String): Resource<Boolean> {
        return try {
            // Block state comes only from the server response, and nothing is written locally.
            Resource.success(chatApiService.toggleChatBlock(chatId).isBlocked)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    /**
     * Performs the same local cleanup as deleteChat, without contacting the server.
     */
    override suspend fun deleteChatLocally(chatId: String): Resource<Unit> {
        return try {
            messageDao.clearByChatId(chatId)
            chatMediaArchiveStore?.clearChat(chatId)
            chatDao.deleteByChatId(chatId)
            chatSettingsSnapshotDao.deleteByChatId(chatId)
            chatSettingsStore.clearCachedSettings(chatId)
            Resource.success(Unit)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    /**
     * Returns the cached list while it is fresh. Otherwise it asks the server; if that throws, it
     * falls back to the cached list whatever its age, and returns an error only when nothing was
     * ever cached.
     */
    override suspend fun fetchVoiceOptions(): Resource<List<VoiceOption>> {
        return voiceOptionsMutex.withLock {
            val now = System.currentTimeMillis()
            voiceOptionsCache?.takeIf { it.isFresh(now, CHAT_VOICE_CACHE_TTL_MS) }?.let { cache ->
                return@withLock Resource.success(cache.data)
            }

            try {
                val data = chatApiService.fetchVoiceOptions()
                // The timestamp is taken after the response arrives, not from the earlier now, so
                // the window counts from when the data was received.
                voiceOptionsCache = TimedCache(data, System.currentTimeMillis())
                Resource.success(data)
            } catch (t: Throwable) {
                voiceOptionsCache?.let { cache ->
                    return@withLock Resource.success(cache.data)
                }
                Resource.error(t, t.toUserFacingMessage())
            }
        }
    }

    /**
     * Uses the same stale-on-error scheme as fetchVoiceOptions, applied to the items of the user's
     * voices response.
     */
    override suspend fun fetchChatMyVoices(): Resource<List<MyVoiceItem>> {
        return chatMyVoicesMutex.withLock {
            val now = System.currentTimeMillis()
            chatMyVoicesCache?.takeIf { it.isFresh(now, CHAT_VOICE_CACHE_TTL_MS) }?.let { cache ->
                return@withLock Resource.success(cache.data)
            }

            try {
                val data = chatApiService.fetchChatMyVoices().items
                chatMyVoicesCache = TimedCache(data, System.currentTimeMillis())
                Resource.success(data)
            } catch (t: Throwable) {
                chatMyVoicesCache?.let { cache ->
                    return@withLock Resource.success(cache.data)
                }
                Resource.error(t, t.toUserFacingMessage())
            }
        }
    }

    /**
     * Never calls the network. It returns the in-memory entry whatever its age, otherwise the
     * snapshot table or settings store copy, and null when none exists.
     */
    override suspend fun fetchCachedSettings(chatId: String): Resource<ChatSettingsResponse?> {
        return settingsMutex.withLock {
            try {
                settingsCache[chatId]?.data?.let { memory ->
                    return@withLock Resource.success(memory)
                }
                val persisted = loadPersistedSettings(chatId)
                if (persisted != null) {
                    // A persisted hit is placed in memory with timestamp 0L rather than the
                    // current time.
                    settingsCache[chatId] = TimedCache(persisted, 0L)
                }
                Resource.success(persisted)
            } catch (t: Throwable) {
                Resource.error(t, t.toUserFacingMessage())
            }
        }
    }

    /**
     * Lookup order: a fresh in-memory entry, otherwise the server. If the server throws, it
     * returns any in-memory entry however old, then the persisted copy, and only then an error.
     */
    override suspend fun fetchSettings(chatId: String): Resource<ChatSettingsResponse> {
        return settingsMutex.withLock {
            val now = System.currentTimeMillis()
            settingsCache[chatId]?.takeIf { it.isFresh(now, CHAT_SETTINGS_CACHE_TTL_MS) }?.let { cache ->
                return@withLock Resource.success(cache.data)
            }

            // Persisted settings are loaded before the network call so they can serve as a
            // fallback. They seed memory only when no entry exists, leaving an existing stale
            // entry in place.
            val persisted = loadPersistedSettings(chatId)
            if (persisted != null && settingsCache[chatId] == null) {
                settingsCache[chatId] = TimedCache(persisted, 0L)
            }

            try {
                val data = chatApiService.fetchSettings(chatId)
                // The server copy is written to memory, the snapshot table and the settings store.
                cacheSettingsUnlocked(chatId, data)
                Resource.success(data)
            } catch (t: Throwable) {
                settingsCache[chatId]?.let { cache ->
                    return@withLock Resource.success(cache.data)
                }
                persisted?.let {
                    return@withLock Resource.success(it)
                }
                Resource.error(t, t.toUserFacingMessage())
            }
        }
    }

    /**
     * Derived from fetchSettings, so it shares that cache and its fallbacks and only narrows the
     * result to imageViewMode.
     */
    override suspend fun fetchImageViewMode(chatId: String): Resource<String> {
        return when (val result = fetchSettings(chatId)) {
            is Resource.Success -> Resource.success(result.data.imageViewMode)
            is Resource.Error -> Resource.error(result.throwable, result.message)
            is Resource.Loading -> Resource.loading()
        }
    }

    override suspend fun updateVoiceSettings(
        chatId: String,
        voiceId: String?,
        voiceFrequency: String?,
        clearVoiceId: Boolean
    ): Resource<ChatSettingsResponse> {
        return try {
            // The body is built as raw JSON so voice_id can be sent as an explicit null. For
            // example, clearVoiceId=true with voiceId="v1" sends {"voice_id":null}, while
            // voiceId=null with voiceFrequency="low" sends only {"voice_frequency":"low"}.
            val payload = JsonObject().apply {
                if (clearVoiceId) {
                    add("voice_id", JsonNull.INSTANCE)
                } else if (voiceId != null) {
                    addProperty("voice_id", voiceId)
                }
                if (voiceFrequency != null) addProperty("voice_frequency", voiceFrequency)
            }
            // The network call runs outside settingsMutex so it does not block other settings
            // reads. Only caching the response takes the lock.
            val data = chatApiService.updateSettingsJson(chatId, payload)
            settingsMutex.withLock {
                cacheSettingsUnlocked(chatId, data)
            }
            Resource.success(data)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun updateImageViewMode(chatId: String, mode: String): Resource<String> {
        return try {
            // Each single-field update sends a request carrying only that field, caches the full
            // settings response, and returns just the updated field as echoed by the server.
            val data = chatApiService.updateSettings(chatId, UpdateChatSettingsRequest(imageViewMode = mode))
            settingsMutex.withLock {
                cacheSettingsUnlocked(chatId, data)
            }
            Resource.success(data.imageViewMode)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun updateReplyMode(chatId: String, mode: String): Resource<String> {
        return try {
            val data = chatApiService.updateSettings(chatId, UpdateChatSettingsRequest(replyMode = mode))
            settingsMutex.withLock {
                cacheSettingsUnlocked(chatId, data)
            }
            Resource.success(data.replyMode)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun updateStickerFrequency(chatId: String, frequency: String): Resource<String> {
        return try {
            val data = chatApiService.updateSettings(chatId, UpdateChatSettingsRequest(stickerFrequency = frequency))
            settingsMutex.withLock {
                cacheSettingsUnlocked(chatId, data)
            }
            Resource.success(data.stickerFrequency)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun updatePokeSuffixes(
        chatId: String,
        receiveSuffix: String,
        sendSuffix: String
    ): Resource<ChatSettingsResponse> {
        return try {
            // Both suffixes are sent in one request, and the whole settings response is returned
            // rather than a single field.
            val data = chatApiService.updateSettings(
                chatId,
                UpdateChatSettingsRequest(
                    pokeReceiveSuffix = receiveSuffix,
                    pokeSendSuffix = sendSuffix
                )
            )
            settingsMutex.withLock {
                cacheSettingsUnlocked(chatId, data)
            }
            Resource.success(data)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    override suspend fun updateChatBackground(chatId: String, backgroundUrl: String): Resource<String> {
        return try {
            val data = chatApiService.updateSettings(chatId, UpdateChatSettingsRequest(chatBackground = backgroundUrl))
            settingsMutex.withLock {
                cacheSettingsUnlocked(chatId, data)
            }
            // Returns the background value from the response, not the backgroundUrl argument.
            Resource.success(data.chatBackground)
        } catch (t: Throwable) {
            Resource.error(t, t.toUserFacingMessage())
        }
    }

    /**
     * is_pinned always comes from local preferences, overriding whatever the server or database row
     * holds.
     */
    private fun ChatItem.applyLocalSettings(): ChatItem {
        return copy(is_pinned = chatSettingsStore.preference(id).isPinned)
    }

    /**
     * The caller must already hold settingsMutex, as every call site here does. It writes memory,
     * then the snapshot table, then the settings store.
     */
    private suspend fun cacheSettingsUnlocked(chatId: String, data: ChatSettingsResponse) {
        settingsCache[chatId] = TimedCache(data, System.currentTimeMillis())
        chatSettingsSnapshotDao.upsert(data.toSnapshotEntity(chatId))
        chatSettingsStore.saveCachedSettings(chatId, data)
    }

    /**
     * Blank ids yield null. A snapshot table hit is returned directly.
     */
    private suspend fun loadPersistedSettings(chatId: String): ChatSettingsResponse? {
        val normalizedChatId = chatId.trim().ifBlank { return null }
        chatSettingsSnapshotDao.getByChatId(normalizedChatId)?.toModel()?.let { return it }

        // On a snapshot miss, the settings store copy is written back into the snapshot table, so
        // the next read finds it there.
        val preference = chatSettingsStore.cachedSettings(normalizedChatId) ?: return null
        chatSettingsSnapshotDao.upsert(preference.toSnapshotEntity(normalizedChatId))
        return preference
    }

}
