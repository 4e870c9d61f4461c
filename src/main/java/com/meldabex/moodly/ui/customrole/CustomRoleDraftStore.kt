/*
 * Keeps custom-role flow drafts as JSON strings in a private SharedPreferences file, one entry per
 * caller-given key. save writes the flow state with a fresh timestamp, or removes the entry when
 * the state has nothing to persist. load parses the entry back into a snapshot and removes it when
 * the timestamp is missing or older than a week, or when parsing fails. Edits use apply, so disk
 * writes happen asynchronously.
 */
package com.meldabex.moodly.ui.customrole

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

@Singleton
class CustomRoleDraftStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun load(key: String): CustomRoleDraftSnapshot? {
        val raw = prefs.getString(key, null).orEmpty()
        if (raw.isBlank()) return null
        return runCatching {
            val json = JSONObject(raw)
            val updatedAtMillis = json.optLong("updatedAtMillis", 0L)
            // A missing timestamp reads as 0 and is discarded. A draft saved eight days ago is
            // 691,200,000 ms old, which exceeds the TTL, so it is cleared.
            if (updatedAtMillis <= 0L || System.currentTimeMillis() - updatedAtMillis > DRAFT_TTL_MILLIS) {
                clear(key)
                // Because runCatching is inline, this returns from load itself rather than
                // yielding a value to getOrElse.
                return null
            }
            CustomRoleDraftSnapshot(
                gender = json.optString("gender").takeIf { it.isNotBlank() },
                avatarUploadedUrl = json.optString("avatarUploadedUrl"),
                name = json.optString("name"),
                age = json.optIntOrNull("age"),
                persona = json.optString("persona"),
                style = json.optString("style"),
                phrases = json.optString("phrases"),
                relationship = json.optString("relationship"),
                replyMode = json.optString("replyMode").ifBlank { ReplyMode.Action.apiValue },
                voiceId = json.optString("voiceId").takeIf { it.isNotBlank() },
                voiceFrequency = json.optString("voiceFrequency").ifBlank { "sometimes" },
                updatedAtMillis = updatedAtMillis,
            )
        }.getOrElse {
            // Any parse failure removes the corrupt entry, so it is not parsed again on the next
            // load.
            clear(key)
            null
        }
    }

    fun save(
        key: String,
        state: CustomRoleFlowUiState,
    ) {
        // Clearing here stops load from restoring an older draft after the state was emptied.
        if (!state.hasPersistableDraft()) {
            clear(key)
            return
        }
        // A null gender or voiceId is stored as "", which load maps back to null.
        val json = JSONObject()
            .put("gender", state.gender?.apiGenderValue.orEmpty())
            .put("avatarUploadedUrl", state.avatarUploadedUrl)
            .put("name", state.name)
            .put("persona", state.persona)
            .put("style", state.style)
            .put("phrases", state.phrases)
            .put("relationship", state.relationship)
            .put("replyMode", state.replyMode.apiValue)
            .put("voiceId", state.voiceId.orEmpty())
            .put("voiceFrequency", state.voiceFrequency)
            .put("updatedAtMillis", System.currentTimeMillis())
        // age is written only when set, so a missing key reads back as null instead of 0.
        state.age?.let { json.put("age", it) }
        prefs.edit().putString(key, json.toString()).apply()
    }

    fun clear(key: String) {
        prefs.edit().remove(key).apply()
    }

    private fun JSONObject.optIntOrNull(key: String): Int? {
        // The has and isNull checks keep an absent age or a JSON null age separate from a real 0.
        return if (has(key) && !isNull(key)) optInt(key) else null
    }

    private companion object {
        const val PREFS_NAME = "custom_role_drafts"

        // Drafts older than one week are discarded.
        const val DRAFT_TTL_MILLIS = 7L * 24L * 60L * 60L * 1000L
    }
}
