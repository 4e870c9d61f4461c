/*
 * Keeps at most one voice-clone job in private shared preferences as a JSON string with its id,
 * name and save time. save overwrites that entry, load returns it only while it is under 24 hours
 * old and has a non-blank id, and clear removes it; load also clears stale or unreadable entries.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.content.SharedPreferences
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
internal class VoiceCloneTaskStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun save(job: VoiceCloneJobResponse) {
        // Jobs without an id are not stored, so an earlier task stays in place.
        if (job.id.isBlank()) return
        val value = JSONObject()
            .put("jobId", job.id)
            .put("name", job.name)
            .put("updatedAt", System.currentTimeMillis())
            .toString()
        preferences.edit().putString(KEY_TASK, value).apply()
    }

    fun load(): PersistedVoiceCloneTask? {
    val value = preferences.getString(KEY_TASK, null).orEmpty()
    if (value.isBlank()) return null
    return runCatching {
        JSONObject(value).let {
            val updatedAt = it.optLong("updatedAt")
            // A missing or zero updatedAt reads as 0 and counts as expired, like anything older
            // than TASK_TTL_MILLIS.
            if (updatedAt <= 0 || System.currentTimeMillis() - updatedAt > TASK_TTL_MILLIS) {
                clear()
                return@runCatching null
            }
            PersistedVoiceCloneTask(
                jobId = it.optString("jobId"),
                name = it.optString("name")
            ).takeIf { task -> task.jobId.isNotBlank() }
        }
    }.getOrElse {
        // Text that fails to parse is removed so it is not read again.
        clear()
        null
    }
    }

    fun clear() {
        preferences.edit().remove(KEY_TASK).apply()
    }

private companion object {
    const val PREFERENCES_NAME = "voice_clone_tasks"
    const val KEY_TASK = "latest_task"
    const val TASK_TTL_MILLIS = 24L * 60 * 60 * 1_000
}
}
