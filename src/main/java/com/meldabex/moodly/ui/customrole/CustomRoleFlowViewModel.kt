package com.meldabex.moodly.ui.customrole

import com.meldabex.moodly.data.model.CreateCustomCharacterRequest
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.UpdateCustomCharacterRequest
import com.meldabex.moodly.data.model.VoiceOption
import java.util.TimeZone

internal const val NAME_LIMIT = 20
private const val CUSTOM_ROLE_MAX_AGE = 120
private const val CUSTOM_ROLE_COMBINED_TEXT_LIMIT = 10_000
private const val CUSTOM_ROLE_SPEECH_STYLE_LIMIT = 2_000
private const val CUSTOM_ROLE_CREATE_RELATIONSHIP_LIMIT = 2_000
private const val CUSTOM_ROLE_UPDATE_RELATIONSHIP_LIMIT = 4_000
private val explicitAgePattern = Regex(
    """(?:设定年龄|角色年龄|年龄|年纪|age)\s*(?:是|为)?\s*(?::|：|=)?\s*([0-9０-９]{1,3})\s*(?:岁)?""",
    RegexOption.IGNORE_CASE,
)
private val looseAgePattern = Regex("""([0-9０-９]{1,3})\s*岁""")

/**
 * Fields are joined with the ASCII unit separator (U+001F), which is unlikely to appear in user
 * text, so neighbouring fields can't merge into the same fingerprint. Absent optional fields
 * become empty strings, so null and "" produce the same fingerprint.
 */
private fun reviewFingerprint(request: CreateCustomCharacterRequest): String =
    listOf(
        request.gender,
        request.avatarUrl.orEmpty(),
        request.name,
        request.age?.toString().orEmpty(),
        request.description,
        request.speechStyle.orEmpty(),
        request.relationshipStance.orEmpty(),
        request.relationshipStateSummary.orEmpty(),
        request.replyMode.orEmpty(),
    ).joinToString(separator = "\u001F")

private fun buildReviewCustomCharacterRequest(state: CustomRoleFlowUiState): CreateCustomCharacterRequest {
    val combinedSpeechStyle = composeCustomRoleSpeechStyle(
        style = state.style,
        phrases = state.phrases,
    )
    val cleanPersona = state.persona.trim()
    // An age written in the persona text takes priority over the age picked in the form.
    val finalAge = extractCustomRoleExplicitAge(cleanPersona) ?: state.age

    return CreateCustomCharacterRequest(
        gender = state.gender?.apiGenderValue ?: "female",
        avatarUrl = state.avatarUploadedUrl.ifBlank { null },
        name = state.name.trim(),
        age = finalAge,
        description = stripCustomRoleStoredAgePrefix(cleanPersona),
        speechStyle = combinedSpeechStyle.ifBlank { null },
        relationshipStance = state.relationship.trim().ifBlank { null },
        relationshipStateSummary = state.relationship.trim().ifBlank { null },
        replyMode = state.replyMode.apiValue,
        timezone = TimeZone.getDefault().id,
    )
}

internal fun buildCustomRoleEditSnapshot(
    state: CustomRoleFlowUiState,
    avatarUrl: String = state.avatarUploadedUrl,
): CustomRoleEditSnapshot {
    val cleanPersona = state.persona.trim()
    return CustomRoleEditSnapshot(
        name = state.name.trim(),
        gender = state.gender?.apiGenderValue ?: "female",
        avatarUrl = avatarUrl.trim(),
        age = extractCustomRoleExplicitAge(cleanPersona) ?: state.age,
        description = stripCustomRoleStoredAgePrefix(cleanPersona),
        speechStyle = composeCustomRoleSpeechStyle(
            style = state.style,
            phrases = state.phrases,
        ),
        relationship = state.relationship.trim(),
        replyMode = state.replyMode.apiValue,
    )
}

internal fun buildSparseUpdateCustomCharacterRequest(
    state: CustomRoleFlowUiState,
    avatarUrl: String,
    voiceId: String?,
    voiceFrequency: String?,
): UpdateCustomCharacterRequest {
    val current = buildCustomRoleEditSnapshot(
        state = state,
        avatarUrl = avatarUrl,
    )
    val initial = state.editSnapshot
    val normalizedVoiceId = normalizeCustomRoleVoiceId(voiceId)
    val normalizedFrequency = normalizeCustomRoleVoiceFrequency(voiceFrequency)
    // The frequency is only sent together with a voice, or when voice replies are turned off.
    val voiceIntentChanged = normalizedVoiceId != null || normalizedFrequency == "never"
    return UpdateCustomCharacterRequest(
        name = current.name.changedField(initial?.name),
        gender = current.gender.changedField(initial?.gender),
        avatarUrl = current.avatarUrl.changedField(initial?.avatarUrl),
        age = current.age.changedAge(initial?.age),
        description = current.description.changedField(initial?.description),
        speechStyle = current.speechStyle.changedField(initial?.speechStyle),
        relationshipStance = current.relationship.changedField(initial?.relationship),
        relationshipStateSummary = current.relationship.changedField(initial?.relationship),
        replyMode = current.replyMode.changedField(initial?.replyMode),
        voiceId = normalizedVoiceId,
        voiceFrequency = normalizedFrequency.takeIf { voiceIntentChanged },
    )
}

/**
 * Returns null when the value equals the initial one, so a sparse update leaves that field
 * untouched. With no initial value the field is always sent, even if it is empty.
 */
private fun String.changedField(initial: String?): String? =
    takeUnless { initial != null && it == initial }

/**
 * Same as changedField, except that a null current age also comes back as null. That means
 * clearing an age in edit mode can't be told apart from leaving it unchanged.
 */
private fun Int?.changedAge(initial: Int?): Int? =
    takeUnless { initial != null && it == initial }

/**
 * In edit mode only fields that differ from the snapshot are audited, and name is compared on its
 * own as well. Age, gender, avatar and reply mode are never part of the audit text.
 */
internal fun customRolePersonaAuditTextForSave(state: CustomRoleFlowUiState): String {
    val initial = state.editSnapshot
    if (state.mode == CustomRoleMode.Create || initial == null) {
        return listOf(state.name, state.persona, state.style, state.phrases, state.relationship)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .joinToString("\n")
    }

    val current = buildCustomRoleEditSnapshot(state)
    val changedText = listOf(
        current.name.takeUnless { it == initial.name },
        current.description.takeUnless { it == initial.description },
        current.speechStyle.takeUnless { it == initial.speechStyle },
        current.relationship.takeUnless { it == initial.relationship },
    )
    return changedText
        .filterNotNull()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString("\n")
}

/**
 * Name is left out on purpose, so a name-only edit skips the text limit checks. Create mode, or
 * edit mode without a snapshot, always validates.
 */
internal fun shouldValidateCustomRoleTextLimits(state: CustomRoleFlowUiState): Boolean {
    val initial = state.editSnapshot
    if (state.mode == CustomRoleMode.Create || initial == null) return true
    val current = buildCustomRoleEditSnapshot(state)
    return current.description != initial.description ||
        current.speechStyle != initial.speechStyle ||
        current.relationship != initial.relationship
}

/**
 * Lengths are counted in UTF-16 chars after trimming. For example, 6000 + 3000 + 1000 = 10000
 * still passes, and one more char fails.
 */
internal fun isCustomRoleCombinedTextWithinLimit(state: CustomRoleFlowUiState): Boolean {
    val currentPersona = stripCustomRoleStoredAgePrefix(state.persona.trim())
    val currentSpeechStyle = composeCustomRoleSpeechStyle(state.style, state.phrases)
    val currentRelationship = state.relationship.trim()
    return listOf(currentPersona, currentSpeechStyle, currentRelationship)
        .sumOf { it.trim().length } <= CUSTOM_ROLE_COMBINED_TEXT_LIMIT
}

/**
 * Removes only a leading "该角色的设定年龄是：N。" prefix, so text that already carries it isn't stored with
 * the prefix twice. Prefixes found later in the text are left alone.
 */
private fun stripCustomRoleStoredAgePrefix(description: String): String =
    Regex("""^该角色的设定年龄是：\d+。\s*""").replaceFirst(description, "").trim()

/**
 * The explicit pattern is tried first, so "年龄：30，看起来像50岁" gives 30. Only when there is no labelled
 * age does the first "N岁" count. Values outside 1..120 give null, and the caller then falls back
 * to state.age.
 */
private fun extractCustomRoleExplicitAge(text: String): Int? {
    val rawAge = explicitAgePattern.find(text)?.groupValues?.getOrNull(1)
        ?: looseAgePattern.find(text)?.groupValues?.getOrNull(1)
        ?: return null
    // Full-width digits are mapped to ASCII digits before parsing.
    return rawAge
        .map { char -> if (char in '０'..'９') ('0' + (char - '０')) else char }
        .joinToString("")
        .toIntOrNull()
        ?.takeIf { it in 1..CUSTOM_ROLE_MAX_AGE }
}

private fun normalizeCustomRoleVoiceId(value: String?): String? =
    value?.trim()?.takeIf { it.isNotBlank() }

private fun normalizeCustomRoleVoiceFrequency(value: String?): String =
    when (value?.trim()?.lowercase()) {
        "often" -> "often"
        "never", "off", "none" -> "never"
        "always" -> "always"
        else -> "sometimes"
    }

internal fun validateCustomRoleServerFieldLimits(state: CustomRoleFlowUiState): String? {
    val speechStyleLength = composeCustomRoleSpeechStyle(state.style, state.phrases).length
    if (speechStyleLength > CUSTOM_ROLE_SPEECH_STYLE_LIMIT) {
        // The 2000 in this message has to be kept in step with CUSTOM_ROLE_SPEECH_STYLE_LIMIT.
        return "表达风格和习惯用语合计不能超过 2000 字，请精简后再保存"
    }

    // Edit mode allows 4000 chars where create allows 2000. The check uses the trimmed length.
    val relationshipLimit = when (state.mode) {
        CustomRoleMode.Create -> CUSTOM_ROLE_CREATE_RELATIONSHIP_LIMIT
        CustomRoleMode.Edit -> CUSTOM_ROLE_UPDATE_RELATIONSHIP_LIMIT
    }
    if (state.relationship.trim().length > relationshipLimit) {
        return "关系设定不能超过 $relationshipLimit 字，请精简后再保存"
    }
    return null
}

private fun composeCustomRoleSpeechStyle(
    style: String,
    phrases: String,
): String = listOf(
    style.trim().ifBlank { null },
    phrases.trim().ifBlank { null }?.let { "习惯用语：$it" },
).filterNotNull().joinToString("\n")

/**
 * Returns null for a blank id, for mock providers and for voices that aren't "ready", so those are
 * never offered as options. A blank name falls back to the id.
 */
private fun MyVoiceItem.toVoiceOption(): VoiceOption? {
    val cleanId = id.trim().ifBlank { null } ?: return null
    val provider = this.provider?.trim()?.lowercase()
    if (provider == "mock" || provider == "mock_clone") return null
    if (!status.equals("ready", ignoreCase = true)) return null
    return VoiceOption(
        id = cleanId,
        name = name.trim().ifBlank { null } ?: cleanId,
        gender = gender,
        previewUrl = previewUrl,
        summary = "cloned",
        sampleText = sampleText,
    )
}

private fun String?.toCustomRoleAvatarUploadErrorMessage(): String {
    val raw = orEmpty().trim()
    return when {
        "请求参数不正确" in raw || "请求参数错误" in raw -> "头像图片格式不支持，请重新选择一张图片后重试"
        raw.isNotBlank() -> raw
        else -> "头像上传失败，请稍后重试"
    }
}

/**
 * A draft counts as worth keeping when any field differs from the defaults. Defaults here mean
 * blank text, null picks, frequency other than "never", and reply mode Action.
 */
internal fun CustomRoleFlowUiState.hasPersistableDraft(): Boolean =
    listOf(name, persona, style, phrases, relationship, avatarUploadedUrl).any { it.isNotBlank() } ||
        gender != null ||
        age != null ||
        voiceId != null ||
        voiceFrequency == "never" ||
        replyMode != ReplyMode.Action

/**
 * Voice id and frequency are normalized again on restore, so a stored value like "off" comes back
 * as "never".
 */
internal fun CustomRoleDraftSnapshot.applyTo(state: CustomRoleFlowUiState): CustomRoleFlowUiState =
    state.copy(
        gender = gender?.let(CustomRoleGender::fromApiValue),
        avatarUploadedUrl = avatarUploadedUrl,
        name = name,
        age = age,
        persona = persona,
        style = style,
        phrases = phrases,
        relationship = relationship,
        replyMode = ReplyMode.fromApiValue(replyMode),
        voiceId = normalizeCustomRoleVoiceId(voiceId),
        voiceFrequency = normalizeCustomRoleVoiceFrequency(voiceFrequency),
    )
