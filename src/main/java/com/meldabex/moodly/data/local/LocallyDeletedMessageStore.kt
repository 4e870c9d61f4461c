/*
 * Persists, per chat, the ids of locally deleted messages in SharedPreferences. Everything sits in
 * one JSON object under a single key, mapping each trimmed chat id to an object of message id to
 * deletion time in milliseconds. Each synchronized operation reads the whole root, edits it and
 * writes it all back. Locking on the instance keeps these read-modify-write cycles from
 * interleaving within the process.
 */
package com.meldabex.moodly.data.local

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class LocallyDeletedMessageStore @Inject constructor(@ApplicationContext context: Context) :
    LocallyDeletedMessageDataSource {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Synchronized
    override fun loadDeletedMessageIds(chatId: String): Set<String> {
        val key = chatId.trim()
        if (key.isBlank()) return emptySet()
        // Only the message-id keys are returned. The stored timestamps are never read.
        val entries = loadRoot().optJSONObject(key) ?: return emptySet()
        return buildSet {
            val iterator = entries.keys()
            while (iterator.hasNext()) {
                iterator.next().takeIf { it.isNotBlank() }?.let(::add)
            }
        }
    }

    @Synchronized
    override fun markDeleted(chatId: String, messageIds: Collection<String>): Set<String> {
        val key = chatId.trim()
        if (key.isBlank()) return emptySet()
        val ids = messageIds.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        // When no usable ids remain, nothing is written and the current set is returned unchanged.
        if (ids.isEmpty()) return loadDeletedMessageIds(key)
        val root = loadRoot()
        val entries = root.optJSONObject(key) ?: JSONObject()
        val now = System.currentTimeMillis()
        // Marking an already deleted id again overwrites its timestamp with the current time.
        ids.forEach { entries.put(it, now) }
        root.put(key, entries)
        saveRoot(root)
        // apply() updates the in-memory preferences at once, so this read already includes the ids
        // just added.
        return loadDeletedMessageIds(key)
    }

    @Synchronized
    override fun clearChat(chatId: String) {
        val key = chatId.trim()
        if (key.isBlank()) return
        val root = loadRoot()
        root.remove(key)
        saveRoot(root)
    }

    /**
     * Drops the entries of every chat in a single edit.
     */
    fun clearAll() {
        prefs.edit().remove(KEY_ENTRIES).apply()
    }

    private fun loadRoot(): JSONObject {
        val raw = prefs.getString(KEY_ENTRIES, null).orEmpty()
        if (raw.isBlank()) return JSONObject()
        // Stored text that fails to parse is also removed, so it is not parsed again on the next
        // call.
        return runCatching { JSONObject(raw) }.getOrElse {
            prefs.edit().remove(KEY_ENTRIES).apply()
            JSONObject()
        }
    }

    private fun saveRoot(root: JSONObject) {
        prefs.edit().putString(KEY_ENTRIES, root.toString()).apply()
    }

    private companion object {
        const val PREFS_NAME = "locally_deleted_messages"
        const val KEY_ENTRIES = "entries"
    }
}
