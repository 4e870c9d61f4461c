/*
 * Holds the custom role create/edit screen state as an immutable value whose defaults describe an
 * empty create form. mergeEditableDraft fills the form from an EditableCharacterDraft by returning
 * a copy, using parseSpeechStyle to split the stored speech text into style and phrases. canSave
 * gates saving on required text and on no load, create or review being in progress.
 */
package com.meldabex.moodly.ui.customrole

import com.meldabex.moodly.data.model.EditableCharacterDraft
import com.meldabex.moodly.data.model.VoiceOption

data class CustomRoleFlowUiState(
    val mode: CustomRoleMode = CustomRoleMode.Create,
    val editingRoleId: String? = null,
    val preparedKey: String? = null,
    val gender: CustomRoleGender? = null,
    val avatarLocalImage: LocalImageSelection? = null,
    val avatarUploadedUrl: String = "",
    val isUploadingAvatar: Boolean = false,
    val name: String = "",
    val age: Int? = null,
    val persona: String = "",
    val style: String = "",
    val phrases: String = "",
    val relationship: String = "",
    val replyMode: ReplyMode = ReplyMode.Action,
    val editSnapshot: CustomRoleEditSnapshot? = null,
    val editingField: RoleFieldConfig? = null,
    val isLoadingDraft: Boolean = false,
    val isCreating: Boolean = false,
    val isReviewingRole: Boolean = false,
    val voiceOptions: List<VoiceOption> = emptyList(),
    val voiceId: String? = null,
    val voiceFrequency: String = "sometimes",
    val isVoiceOptionsLoading: Boolean = false,
    val reviewToastMessage: String? = null,
    val errorMessage: String? = null,
) {
    /**
     * Name and persona must both contain non-whitespace text, and saving stays blocked while a
     * draft loads, a role is created or a review runs.
     */
    val canSave: Boolean
        get() = name.isNotBlank() &&
            persona.trim().isNotEmpty() &&
            !isCreating &&
            !isReviewingRole &&
            !isLoadingDraft

    fun valueForField(field: RoleFieldConfig): String {
        return when (field) {
            RoleFieldConfig.PERSONA -> persona
            RoleFieldConfig.STYLE -> style
            RoleFieldConfig.PHRASES -> phrases
            RoleFieldConfig.RELATIONSHIP -> relationship
        }
    }

    /**
     * Only draft-backed fields are overwritten; mode, editing ids, voice options, loading flags
     * and messages carry over. Relationship takes the trimmed state summary, falls back to the
     * stance, else empty.
     */
    fun mergeEditableDraft(draft: EditableCharacterDraft): CustomRoleFlowUiState {
        val speechStyle = parseSpeechStyle(draft.speechStyle)
        // A null normalized id forces voiceFrequency to "never" below, whatever the draft stores.
        val nextVoiceId = normalizeCustomRoleVoiceId(draft.voiceId)
        return copy(
            gender = CustomRoleGender.fromApiValue(draft.gender),
            avatarUploadedUrl = draft.avatarUrl,
            name = draft.name,
            age = draft.age,
            // Drops the leading age sentence from the stored description
            persona = Regex("^该角色的设定年龄是：\\d+。\\s*").replaceFirst(draft.description, "").trim(),
            style = speechStyle.first,
            phrases = speechStyle.second,
            relationship = listOfNotNull(
                draft.relationshipStateSummary?.trim()?.takeIf(String::isNotBlank),
                draft.relationshipStance?.trim()?.takeIf(String::isNotBlank),
            ).firstOrNull() ?: "",
            replyMode = ReplyMode.fromApiValue(draft.replyMode),
            voiceId = nextVoiceId,
            voiceFrequency = if (nextVoiceId == null) "never" else normalizeCustomRoleVoiceFrequency(draft.voiceFrequency),
        )
    }

    /**
     * CRLF is normalized and blank lines dropped first. Example: "calm\r\n\r\n习惯用语：hi" gives
     * ("calm", "hi").
     */
    private fun parseSpeechStyle(rawValue: String?): Pair<String, String> {
        val lines = (rawValue ?: "").replace("\r\n", "\n")
            .split("\n")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        val style = mutableListOf<String>()
        val phrases = mutableListOf<String>()
        lines.forEach { line ->
            when {
                // The phrases prefix is accepted with a full-width or ASCII colon; every other
                // line counts as style.
                line.startsWith("习惯用语：") -> phrases += line.removePrefix("习惯用语：").trim()
                line.startsWith("习惯用语:") -> phrases += line.removePrefix("习惯用语:").trim()
                else -> style += line
            }
        }
        // A null input yields two empty strings.
        return style.joinToString("\n") to phrases.joinToString("\n")
    }
}
