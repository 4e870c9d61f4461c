/*
 * Stores per-chat settings in a preferences DataStore file and mirrors the pin flags into an
 * in-memory StateFlow. A collector started at construction maps every DataStore emission to a map
 * from chat id to preference. setPinned therefore writes only to disk, and readers of settings or
 * preference() see the change once the collector has processed it. Cached settings responses are
 * stored as JSON strings under a second key prefix and are read or written on demand. Blank ids
 * are ignored, and failures become null or a no-op.
 */
package com.meldabex.moodly.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.meldabex.moodly.data.model.ChatSettingsResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject

@Singleton
class ChatSettingsStore @Inject constructor(
    @ApplicationContext context: Context
) : ChatSettingsDataSource {
    /**
     * The DataStore runs in its own IO scope, separate from the collector scope declared below.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        produceFile = {
            context.preferencesDataStoreFile("chat_settings_prefs")
        }
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Starts empty, so preference() returns defaults until the first DataStore emission has been
     * mapped.
     */
    internal val _settings = MutableStateFlow<Map<String, ChatSettingsPreference>>(emptyMap())
    override val settings: StateFlow<Map<String, ChatSettingsPreference>> = _settings.asStateFlow()

    init {
        // This collection runs for the store's lifetime, and each new emission replaces the whole
        // map.
        scope.launch {
            dataStore.data
                .map { preferences -> toSettingsMap(preferences) }
                .collectLatest { preferenceMap ->
                    _settings.value = preferenceMap
                }
        }
    }

    /**
     * Reads the in-memory snapshot rather than disk, and a chat with no pin key gets a
     * default-constructed ChatSettingsPreference.
     */
    override fun preference(chatId: String): ChatSettingsPreference {
        return _settings.value[chatId] ?: ChatSettingsPreference()
    }

    /**
     * The chat id is used untrimmed here, unlike in the cached-settings methods, so " 42" and "42"
     * are different pin keys.
     */
    override suspend fun setPinned(chatId: String, isPinned: Boolean) {
        dataStore.edit { preferences ->
            preferences[pinnedKey(chatId)] = isPinned
        }
    }

    override suspend fun cachedSettings(chatId: String): ChatSettingsResponse? {
        // Trimming makes "  42 " and "42" share one payload key, and a blank id returns null
        // without reading the store.
        val normalizedChatId = chatId.trim().takeIf { it.isNotBlank() } ?: return null
        // Read errors and undecodable payloads both end as null.
        return runCatching {
            dataStore.data.first()[settingsKey(normalizedChatId)]?.let { raw ->
                decodeSettings(raw)
            }
        }.getOrNull()
    }

    override suspend fun saveCachedSettings(
        chatId: String,
        settings: ChatSettingsResponse
    ) {
        val normalizedChatId = chatId.trim().takeIf { it.isNotBlank() } ?: return
        // Write errors are discarded, so a failed save leaves the previous payload in place.
        runCatching {
            dataStore.edit { preferences ->
                preferences[settingsKey(normalizedChatId)] = encodeSettings(settings)
            }
        }
    }

    override suspend fun clearCachedSettings(chatId: String) {
        val normalizedChatId = chatId.trim().takeIf { it.isNotBlank() } ?: return
        // Removing a key that is absent leaves the store unchanged.
        runCatching {
            dataStore.edit { preferences ->
                preferences.remove(settingsKey(normalizedChatId))
            }
        }
    }

    /**
     * Chat ids come only from keys carrying PINNED_PREFIX, so payload keys are skipped. For
     * example, the key "chat_pinned_42" yields id "42" with its stored boolean.
     */
    internal fun toSettingsMap(preferences: Preferences): Map<String, ChatSettingsPreference> {
        val chatIds = preferences.asMap().keys
            .mapNotNull { key ->
                if (key.name.startsWith(PINNED_PREFIX)) {
                    key.name.removePrefix(PINNED_PREFIX)
                } else {
                    null
                }
            }
            .toSet()
        return chatIds.associateWith { chatId ->
            ChatSettingsPreference(
                isPinned = preferences[pinnedKey(chatId)] ?: false
            )
        }
    }

    private fun pinnedKey(chatId: String) = booleanPreferencesKey("$PINNED_PREFIX$chatId")

    private fun settingsKey(chatId: String) = stringPreferencesKey("$SETTINGS_PREFIX$chatId")

    /**
     * Every field is written under a fixed snake_case name, and decodeSettings reads the same
     * names back.
     */
    private fun encodeSettings(settings: ChatSettingsResponse): String {
        return JSONObject().apply {
            // A null voiceId is written as JSONObject.NULL so the key still exists, and
            // optionalString later reads it back as null.
            if (settings.voiceId == null) {
                put("voice_id", JSONObject.NULL)
            } else {
                put("voice_id", settings.voiceId)
            }
            put("voice_frequency", settings.voiceFrequency)
            put("image_view_mode", settings.imageViewMode)
            put("reply_mode", settings.replyMode)
            put("sticker_frequency", settings.stickerFrequency)
            put("poke_receive_suffix", settings.pokeReceiveSuffix)
            put("poke_send_suffix", settings.pokeSendSuffix)
            put("chat_background", settings.chatBackground)
        }.toString()
    }

    private fun decodeSettings(raw: String): ChatSettingsResponse? {
        return runCatching {
            val json = JSONObject(raw)
            // A missing or blank field falls back to the default given here instead of failing the
            // whole decode.
            ChatSettingsResponse(
                voiceId = json.optionalString("voice_id"),
                voiceFrequency = json.stringOrDefault(
                    "voice_frequency",
                    "sometimes"
                ),
                imageViewMode = json.stringOrDefault(
                    "image_view_mode",
                    "ask_first_time"
                ),
                replyMode = json.stringOrDefault("reply_mode", "action"),
                stickerFrequency = json.stringOrDefault(
                    "sticker_frequency",
                    "moderate"
                ),
                pokeReceiveSuffix = json.optionalString("poke_receive_suffix").orEmpty(),
                pokeSendSuffix = json.optionalString("poke_send_suffix").orEmpty(),
                chatBackground = json.stringOrDefault("chat_background", "#FFFFFF")
            )
        }.getOrNull()
    }

    /**
     * Returns null when the key is absent, holds JSON null or is blank after trimming. For
     * example, "  " gives null, while " abc " gives "abc".
     */
    private fun JSONObject.optionalString(name: String): String? {
        return if (has(name) && !isNull(name)) {
            optString(name).trim().takeIf { it.isNotBlank() }
        } else {
            null
        }
    }

    private fun JSONObject.stringOrDefault(name: String, defaultValue: String): String {
        // The default covers a missing key and also a blank value. For example, "voice_frequency":
        // "  " decodes as "sometimes".
        return optString(name, defaultValue).trim().ifBlank { defaultValue }
    }

    private companion object {
        /**
         * Distinct prefixes keep pin flags and JSON payloads apart within one preferences file.
         */
        const val PINNED_PREFIX = "chat_pinned_"
        const val SETTINGS_PREFIX = "chat_settings_payload_"
    }
}
