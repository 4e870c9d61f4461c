/*
 * Keeps locally deleted chats in private SharedPreferences as one JSON object string keyed by chat
 * id, with each value holding that entry's fields. loadEntries parses the string back into a map,
 * saveEntries replaces the whole string, and clear removes it. As a Hilt singleton, every
 * injection shares one preferences handle.
 */
package com.meldabex.moodly.ui.chat

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class LocallyDeletedChatStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private companion object {
        const val PREFS_NAME = "locally_deleted_chats"
        const val KEY_ENTRIES = "entries"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun loadEntries(): Map<String, LocallyDeletedChatEntry> {
        val raw = prefs.getString(KEY_ENTRIES, null).orEmpty()
        if (raw.isBlank()) return emptyMap()
        // A malformed string makes JSONObject throw. The stored key is then removed and an empty
        // map returned, so corrupt data is dropped rather than failing again on every load.
        return raw.runCatching {
            val json = JSONObject(raw)
            val entries = mutableMapOf<String, LocallyDeletedChatEntry>()
            // Values that are not JSON objects are skipped. Missing fields fall back: chatId to an
            // empty string, characterUid to the map key, and deletedAtMillis to 0.
            json.keys().forEach { chatId ->
                val value = json.optJSONObject(chatId) ?: return@forEach
                entries[chatId] = LocallyDeletedChatEntry(
                    chatId = value.optString("chatId"),
                    characterUid = value.optString("characterUid", chatId),
                    deletedAtMillis = value.optLong("deletedAtMillis"),
                )
            }
            entries.toMap()
        }.getOrElse {
            prefs.edit().remove(KEY_ENTRIES).apply()
            emptyMap()
        }
    }

    fun saveEntries(entries: Map<String, LocallyDeletedChatEntry>) {
        val json = JSONObject()
        entries.forEach { (chatId, entry) ->
            json.put(
                chatId,
                JSONObject()
                    .put("chatId", entry.chatId)
                    .put("characterUid", entry.characterUid)
                    .put("deletedAtMillis", entry.deletedAtMillis),
            )
        }
        // apply writes asynchronously, so this returns before the data reaches disk.
        prefs.edit().putString(KEY_ENTRIES, json.toString()).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_ENTRIES).apply()
    }
}
