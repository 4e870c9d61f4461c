/*
 * Holds the Gson-parsed state of a voice clone job and derives three flags from it. The flags
 * check both status and rawStatus, so a job counts as ready or finished if either field says so.
 * The daily-limit check also looks at the reason and errorMessage text.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCloneJobResponse(
    val id: String = "",
    val name: String = "",
    val status: String = "",
    @SerializedName("raw_status")          val rawStatus: String? = null,
    @SerializedName("preview_audio_url")   val previewAudioUrl: String? = null,
    @SerializedName("saved_voice_id")      val savedVoiceId: String? = null,
    @SerializedName("error_message")       val errorMessage: String? = null,
    val blocked: Boolean = false,
    val sheet: String? = null,
    val reason: String? = null,
    @SerializedName("remaining_daily_attempts") val remainingDailyAttempts: Int? = null,
    @SerializedName("voice_card_balance")  val voiceCardBalance: Int? = null
) {
    /**
     * True when status is "ready" or rawStatus is "preview_ready" or "saved"; for example, status
     * "processing" with rawStatus "saved" still counts as ready.
     */
    val isPreviewReady: Boolean get() = status == "ready" || rawStatus == "preview_ready" || rawStatus == "saved"
    /**
     * Pending only while savedVoiceId is null or blank and neither status nor rawStatus is failed,
     * discarded or saved; a null rawStatus is not in the set, so it never ends pending.
     */
    val isPendingUserAction: Boolean get() = savedVoiceId.isNullOrBlank() && status !in setOf("failed", "discarded", "saved") && rawStatus !in setOf("failed", "discarded", "saved")

    val isDailyLimitBlocked: Boolean
        get() {
            // Lowercasing and turning hyphens and spaces into underscores lets "Daily-Attempts
            // Exhausted" match "daily_attempts_exhausted"; a null field becomes empty and matches
            // nothing.
            val normalizedReason = reason.orEmpty().lowercase().replace("-", "_").replace(" ", "_")
            val normalizedError = errorMessage.orEmpty().lowercase().replace("-", "_").replace(" ", "_")
            // Blocked by the blocked flag with sheet "G4" in any case, or by any normalized
            // marker; the last two phrases are matched against the raw, unnormalized errorMessage.
            return (blocked && "G4".equals(sheet, ignoreCase = true)) ||
                normalizedReason.contains("daily_attempts_exhausted") ||
                normalizedReason.contains("daily_clone_attempt_limit") ||
                normalizedError.contains("daily_clone_attempt_limit") ||
                normalizedError.contains("daily_free_redo_limit") ||
                normalizedError.contains("clone_attempt_limit_exceeded") ||
                errorMessage.orEmpty().contains("今日免费次数") ||
                errorMessage.orEmpty().contains("免费次数已用完")
        }
}
