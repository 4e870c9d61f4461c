/*
 * Contract for chat lists, chat sessions and per-chat settings. Cached reads answer from local
 * storage, and network reads refresh it. Lifecycle calls open, delete, mark read and block chats.
 * Setters cover reply mode, image view, stickers, poke suffixes, background and voice. Each result
 * is wrapped in Resource.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.ChatSessionSnapshot
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.OfficialAccountStatus
import com.meldabex.moodly.data.model.VoiceOption

interface ChatRepository {
    suspend fun fetchCachedChats(): Resource<List<ChatItem>>
    suspend fun fetchChats(): Resource<List<ChatItem>>
    /**
     * The default ignores youthMode and delegates to the no-argument fetchChats, so an
     * implementation that honours youth mode must override this overload.
     */
    suspend fun fetchChats(youthMode: Boolean): Resource<List<ChatItem>> = fetchChats()
    suspend fun findChatByCharacterUid(characterUid: String): Resource<ChatItem?>
    suspend fun findChatById(chatId: String): Resource<ChatItem?>
    suspend fun clearLocalChatList(): Resource<Unit>
    suspend fun openChat(characterUid: String, youthMode: Boolean = false): Resource<ChatItem>
    suspend fun deleteChatLocally(chatId: String): Resource<Unit>
    /**
     * A snapshot bundles whatever chat row and settings are stored locally for one chat id.
     */
    suspend fun fetchCachedSessionSnapshot(chatId: String): Resource<ChatSessionSnapshot?>
    suspend fun upsertChat(chat: ChatItem): Resource<Unit>
    suspend fun deleteChat(chatId: String): Resource<Unit>
    suspend fun deleteMessages(chatId: String): Resource<Unit>
    suspend fun fetchUnreadExists(): Resource<Boolean>
    suspend fun markRead(chatId: String, upToMessageId: String): Resource<Unit>
    suspend fun fetchOfficialAccountStatus(): Resource<OfficialAccountStatus>
    suspend fun fetchChatMyVoices(): Resource<List<MyVoiceItem>>
    suspend fun fetchImageViewMode(chatId: String): Resource<String>
    suspend fun fetchVoiceOptions(): Resource<List<VoiceOption>>
    suspend fun fetchCachedSettings(chatId: String): Resource<ChatSettingsResponse?>
    suspend fun fetchSettings(chatId: String): Resource<ChatSettingsResponse>
    suspend fun updateImageViewMode(chatId: String, mode: String): Resource<String>
    suspend fun updateReplyMode(chatId: String, mode: String): Resource<String>
    suspend fun updateStickerFrequency(chatId: String, frequency: String): Resource<String>
    suspend fun updatePokeSuffixes(
        chatId: String,
        receiveSuffix: String,
        sendSuffix: String,
    ): Resource<ChatSettingsResponse>
    suspend fun updateChatBackground(chatId: String, backgroundUrl: String): Resource<String>
    /**
     * In the implementation, clearVoiceId true sends an explicit null for the voice and wins over
     * any voiceId passed alongside it.
     */
    suspend fun updateVoiceSettings(
        chatId: String,
        voiceId: String? = null,
        voiceFrequency: String? = null,
        clearVoiceId: Boolean = false,
    ): Resource<ChatSettingsResponse>
    /**
     * Returns the blocked state that holds after the toggle.
     */
    suspend fun toggleChatBlock(chatId: String): Resource<Boolean>
}
