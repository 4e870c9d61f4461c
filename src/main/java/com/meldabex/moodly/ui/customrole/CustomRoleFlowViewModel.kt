/*
 * Runs the custom role form for creating or editing a role, and turns its state into server
 * requests. Form changes go through edit, which in create mode also writes the state to
 * CustomRoleDraftStore under the key set by prepare, so prepare must run before any edits. On
 * save, the state is checked against length limits and reviewed by the server unless its
 * fingerprint already passed. It is then sent either as a full create request or as a sparse
 * update diffed against the editSnapshot taken when the edit draft loaded. Successful saves
 * refresh the chat lists and emit a one-shot event; failures set a message and are reported to
 * analytics.
 */
package com.meldabex.moodly.ui.customrole

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.CreateCustomCharacterRequest
import com.meldabex.moodly.data.model.CreateCustomCharacterResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.UpdateCustomCharacterRequest
import com.meldabex.moodly.data.model.VoiceOption
import com.meldabex.moodly.data.repository.CharacterRepository
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.integration.analytics.AnalyticsEvents
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal const val NAME_LIMIT = 20
/**
 * Upper bound for an age taken from the persona text; values outside 1..120 are ignored, and the
 * age picked in the form is used instead.
 */
private const val CUSTOM_ROLE_MAX_AGE = 120
/**
 * Cap on the summed trimmed lengths of persona, composed speech style and relationship, checked
 * only when shouldValidateCustomRoleTextLimits allows it.
 */
private const val CUSTOM_ROLE_COMBINED_TEXT_LIMIT = 10_000
private const val CUSTOM_ROLE_SPEECH_STYLE_LIMIT = 2_000
/**
 * Relationship limits differ by mode: validateCustomRoleServerFieldLimits uses 2000 for create and
 * 4000 for edit.
 */
private const val CUSTOM_ROLE_CREATE_RELATIONSHIP_LIMIT = 2_000
private const val CUSTOM_ROLE_UPDATE_RELATIONSHIP_LIMIT = 4_000
/**
 * Matches a keyword, an optional verb, an optional ASCII or full-width separator, then one to
 * three ASCII or full-width digits; group 1 holds the digits.
 */
private val explicitAgePattern = Regex(
    """(?:设定年龄|角色年龄|年龄|年纪|age)\s*(?:是|为)?\s*(?::|：|=)?\s*([0-9０-９]{1,3})\s*(?:岁)?""",
    RegexOption.IGNORE_CASE,
)
/**
 * Fallback for text with no keyword: any one to three digits directly followed by the age suffix
 * character.
 */
private val looseAgePattern = Regex("""([0-9０-９]{1,3})\s*岁""")

/**
 * The fields are joined with the unit separator so that shifting text between fields cannot
 * produce the same string. Timezone and voice fields are left out, so changing only those does not
 * trigger another review.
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

/**
 * Builds the full create-shaped request used both for the server review and, with the voice fields
 * added, for the create call in save.
 */
private fun buildReviewCustomCharacterRequest(state: CustomRoleFlowUiState): CreateCustomCharacterRequest {
    val combinedSpeechStyle = composeCustomRoleSpeechStyle(
        style = state.style,
        phrases = state.phrases,
    )
    val cleanPersona = state.persona.trim()
    // An age written in the persona text overrides the age picked in the form.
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

/**
 * Normalized view of the editable fields. It is stored as editSnapshot when the edit draft loads
 * and after a successful update, and it is rebuilt from the current state for diffs. The age is
 * derived and the speech style is composed exactly as in the review request, so equal input gives
 * equal snapshots.
 */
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

/**
 * Each profile field is sent only if it differs from the snapshot, and is null otherwise. With no
 * snapshot, every field is sent.
 */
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
 * Returns null when the value equals a known initial value. For example, name "Mia" with initial
 * "Mia" gives null, with initial "Ann" gives "Mia", and with initial null gives "Mia".
 */
private fun String.changedField(initial: String?): String? =
    takeUnless { initial != null && it == initial }

private fun Int?.changedAge(initial: Int?): Int? =
    takeUnless { initial != null && it == initial }

/**
 * Gives the text that still needs review. In create mode, or before a snapshot exists, it is every
 * non-blank text field. In edit mode, it is only the fields that changed. save skips the review
 * when this is blank.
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
 * In edit mode, the combined length check runs only if description, speech style or relationship
 * changed, so an edit to the name alone is not blocked by existing long text.
 */
internal fun shouldValidateCustomRoleTextLimits(state: CustomRoleFlowUiState): Boolean {
    val initial = state.editSnapshot
    if (state.mode == CustomRoleMode.Create || initial == null) return true
    val current = buildCustomRoleEditSnapshot(state)
    return current.description != initial.description ||
        current.speechStyle != initial.speechStyle ||
        current.relationship != initial.relationship
}

internal fun isCustomRoleCombinedTextWithinLimit(state: CustomRoleFlowUiState): Boolean {
    val currentPersona = stripCustomRoleStoredAgePrefix(state.persona.trim())
    val currentSpeechStyle = composeCustomRoleSpeechStyle(state.style, state.phrases)
    val currentRelationship = state.relationship.trim()
    // Example: lengths of 6000, 3000 and 1000 sum to 10000 and pass, while a single extra
    // character fails.
    return listOf(currentPersona, currentSpeechStyle, currentRelationship)
        .sumOf { it.trim().length } <= CUSTOM_ROLE_COMBINED_TEXT_LIMIT
}

/**
 * Removes one leading age sentence of the fixed form matched here, together with the whitespace
 * after it, so the description does not carry the age twice.
 */
private fun stripCustomRoleStoredAgePrefix(description: String): String =
    Regex("""^该角色的设定年龄是：\d+。\s*""").replaceFirst(description, "").trim()

private fun extractCustomRoleExplicitAge(text: String): Int? {
    // The explicit pattern is tried first. If it matches but the number is out of range, null is
    // returned without trying the loose pattern.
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

internal fun normalizeCustomRoleVoiceId(value: String?): String? =
    value?.trim()?.takeIf { it.isNotBlank() }

/**
 * Any unknown, blank or null value becomes "sometimes". For example, " OFF " gives "never".
 */
internal fun normalizeCustomRoleVoiceFrequency(value: String?): String =
    when (value?.trim()?.lowercase()) {
        "often" -> "often"
        "never", "off", "none" -> "never"
        "always" -> "always"
        else -> "sometimes"
    }

/**
 * Returns the first error message in check order, or null when the speech style and relationship
 * fit their limits.
 */
internal fun validateCustomRoleServerFieldLimits(state: CustomRoleFlowUiState): String? {
    // The measured length includes the phrases label and the joining newline added by
    // composeCustomRoleSpeechStyle.
    val speechStyleLength = composeCustomRoleSpeechStyle(state.style, state.phrases).length
    if (speechStyleLength > CUSTOM_ROLE_SPEECH_STYLE_LIMIT) {
        return "表达风格和习惯用语合计不能超过 2000 字，请精简后再保存"
    }

    val relationshipLimit = when (state.mode) {
        CustomRoleMode.Create -> CUSTOM_ROLE_CREATE_RELATIONSHIP_LIMIT
        CustomRoleMode.Edit -> CUSTOM_ROLE_UPDATE_RELATIONSHIP_LIMIT
    }
    if (state.relationship.trim().length > relationshipLimit) {
        return "关系设定不能超过 $relationshipLimit 字，请精简后再保存"
    }
    return null
}

/**
 * Blank parts are dropped. For example, style "calm" with blank phrases gives "calm", and with
 * both filled gives "calm", a newline, then the labelled phrases.
 */
private fun composeCustomRoleSpeechStyle(
    style: String,
    phrases: String,
): String = listOf(
    style.trim().ifBlank { null },
    phrases.trim().ifBlank { null }?.let { "习惯用语：$it" },
).filterNotNull().joinToString("\n")

/**
 * Keeps only the user's voices that have a non-blank id, are not from a mock provider, and have
 * status "ready" in any case. A blank name falls back to the id.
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
        type = "cloned",
        sampleText = sampleText,
    )
}

/**
 * Messages containing either request-parameter phrase are replaced by a hint about the image
 * format. Other non-blank messages pass through as they are. Null or blank messages give a generic
 * failure text.
 */
private fun String?.toCustomRoleAvatarUploadErrorMessage(): String {
    val raw = orEmpty().trim()
    return when {
        "请求参数不正确" in raw || "请求参数错误" in raw -> "头像图片格式不支持，请重新选择一张图片后重试"
        raw.isNotBlank() -> raw
        else -> "头像上传失败，请稍后重试"
    }
}

/**
 * True when any text field or the uploaded avatar is non-blank, when a gender, age or voice is
 * set, when voice replies are "never", or when the reply mode is anything but ReplyMode.Action.
 */
internal fun CustomRoleFlowUiState.hasPersistableDraft(): Boolean =
    listOf(name, persona, style, phrases, relationship, avatarUploadedUrl).any { it.isNotBlank() } ||
        gender != null ||
        age != null ||
        voiceId != null ||
        voiceFrequency == "never" ||
        replyMode != ReplyMode.Action

/**
 * Restores a stored draft onto a fresh state. Gender and reply mode are parsed from API strings,
 * and the voice fields are normalized again as they are in the form.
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

/**
 * Create or edit a custom role: the profile step (gender, avatar, name, age, the four text fields,
 * reply mode) and the voice step. A create keeps a local draft per user until it succeeds; an edit
 * sends only what changed since the server's draft. Text is reviewed by the server before saving.
 */
@HiltViewModel
class CustomRoleFlowViewModel @Inject constructor(
    private val characterRepository: CharacterRepository,
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val chatRefreshCoordinator: ChatRefreshCoordinator,
    private val authTokenStore: AuthTokenStore,
    private val customRoleDraftStore: CustomRoleDraftStore,
    private val analyticsTracker: AnalyticsTracker,
) : ViewModel() {

    // Single source of truth for the screen. edit, save, selectAvatar and the loaders all modify
    // it with atomic update calls.
    private val _uiState = MutableStateFlow(CustomRoleFlowUiState())
    val uiState: StateFlow<CustomRoleFlowUiState> = _uiState.asStateFlow()

    // The buffer of one lets tryEmit in save deliver an event without suspending while a collector
    // is busy. With no collector and no replay, the event is lost.
    private val _createdEvents = MutableSharedFlow<CreateCustomCharacterResponse>(extraBufferCapacity = 1)
    val createdEvents: SharedFlow<CreateCustomCharacterResponse> = _createdEvents.asSharedFlow()

    private val _updatedEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val updatedEvents: SharedFlow<String> = _updatedEvents.asSharedFlow()

    /**
     * Fingerprint of the last request the server's review passed, so saving the same text again
     * skips a second review.
     */
    private var approvedReviewFingerprint: String? = null

    /**
     * A null or blank roleId opens the create flow with the user's saved draft, otherwise the edit
     * flow loads the role's editable draft. Calling it again for the same target does nothing.
     */
    fun prepare(roleId: String?) {
        // The key includes the user id, so drafts and prepared state are kept per account. A
        // missing user gives an empty id part.
        val editingRoleId = roleId?.trim()?.takeIf { it.isNotBlank() }
        val userId = authTokenStore.getCurrentCachedUser()?.uid.orEmpty()
        val key = if (editingRoleId == null) "create_$userId" else "edit_${userId}_$editingRoleId"
        if (_uiState.value.preparedKey == key) return
        // Resetting here keeps a review approval from carrying over to another role or user.
        approvedReviewFingerprint = null
        if (editingRoleId == null) {
            val restored = customRoleDraftStore.load(key)
            val fresh = CustomRoleFlowUiState(mode = CustomRoleMode.Create, preparedKey = key)
            // A stored draft is applied on top of a fresh create state, so flags such as loading
            // and errors start cleared.
            _uiState.value = restored?.applyTo(fresh) ?: fresh
        } else {
            _uiState.value = CustomRoleFlowUiState(
                mode = CustomRoleMode.Edit,
                editingRoleId = editingRoleId,
                preparedKey = key,
                isLoadingDraft = true,
            )
            viewModelScope.launch {
                when (val result = characterRepository.fetchEditableCharacterDraft(editingRoleId)) {
                    is Resource.Success -> _uiState.update { state ->
                        val merged = state.mergeEditableDraft(result.data)
                        // The snapshot is taken from the merged server values, so later sparse
                        // updates and review checks compare against what the server returned.
                        merged.copy(isLoadingDraft = false, editSnapshot = buildCustomRoleEditSnapshot(merged))
                    }

                    is Resource.Error -> _uiState.update {
                        it.copy(isLoadingDraft = false, errorMessage = result.message ?: "角色信息加载失败，请稍后重试")
                    }

                    Resource.Loading -> Unit
                }
            }
        }
        // Voice options are loaded for both create and edit.
        loadVoiceOptions()
    }

    fun updateGender(gender: CustomRoleGender) = edit { it.copy(gender = gender) }

    // Input longer than 20 characters is cut down, not rejected.
    fun updateName(value: String) = edit { it.copy(name = value.take(NAME_LIMIT)) }

    fun updateAge(age: Int?) = edit { it.copy(age = age) }

    fun updateReplyMode(mode: ReplyMode) = edit { it.copy(replyMode = mode) }

    // UI-only state goes straight to update and not through edit, so opening or closing a field
    // never writes a draft.
    fun openField(field: RoleFieldConfig) = _uiState.update { it.copy(editingField = field) }

    fun closeField() = _uiState.update { it.copy(editingField = null) }

    fun updateField(field: RoleFieldConfig, value: String) = edit { state ->
        when (field) {
            RoleFieldConfig.PERSONA -> state.copy(persona = value)
            RoleFieldConfig.STYLE -> state.copy(style = value)
            RoleFieldConfig.PHRASES -> state.copy(phrases = value)
            RoleFieldConfig.RELATIONSHIP -> state.copy(relationship = value)
        }
    }

    /**
     * A blank id turns voice replies off.
     */
    fun updateVoiceId(voiceId: String?) = edit { state ->
        val normalized = normalizeCustomRoleVoiceId(voiceId)
        state.copy(
            voiceId = normalized,
            voiceFrequency = if (normalized == null) "never" else state.voiceFrequency.takeIf { it != "never" } ?: "sometimes",
        )
    }

    fun updateVoiceFrequency(value: String) = edit { state ->
        state.copy(voiceFrequency = if (state.voiceId == null) "never" else normalizeCustomRoleVoiceFrequency(value))
    }

    /**
     * Uploads the picked avatar right away; the preview shows the local image until the URL
     * arrives, and a failed upload drops it again.
     */
    fun selectAvatar(image: LocalImageSelection) {
        // Only one upload at a time; a second pick during an upload is ignored.
        if (_uiState.value.isUploadingAvatar) return
        _uiState.update { it.copy(avatarLocalImage = image, isUploadingAvatar = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = userRepository.uploadImage(image.fileName, image.bytes, image.mimeType)) {
                is Resource.Success -> edit {
                    // The URL is applied through edit, so a create draft stores the uploaded URL.
                    it.copy(avatarUploadedUrl = result.data, isUploadingAvatar = false)
                }

                is Resource.Error -> _uiState.update {
                    // On failure, only the local preview is dropped; any earlier avatarUploadedUrl
                    // is kept.
                    it.copy(
                        avatarLocalImage = null,
                        isUploadingAvatar = false,
                        errorMessage = result.message.toCustomRoleAvatarUploadErrorMessage(),
                    )
                }

                Resource.Loading -> Unit
            }
        }
    }

    fun loadVoiceOptions() {
        // Prevents overlapping loads; the flag is cleared only when both requests finish.
        if (_uiState.value.isVoiceOptionsLoading) return
        _uiState.update { it.copy(isVoiceOptionsLoading = true) }
        viewModelScope.launch {
            // Both requests run at once. A failed source contributes an empty list and does not
            // fail the whole load.
            val system = async { chatRepository.fetchVoiceOptions() }
            val mine = async { chatRepository.fetchChatMyVoices() }
            val systemVoices = (system.await() as? Resource.Success)?.data.orEmpty()
            val myVoices = (mine.await() as? Resource.Success)?.data.orEmpty().mapNotNull { it.toVoiceOption() }
            _uiState.update {
                it.copy(
                    isVoiceOptionsLoading = false,
                    voiceOptions = (systemVoices + myVoices).filter { option -> option.id.isNotBlank() }.distinctBy { option -> option.id },
                )
            }
        }
    }

    /**
     * Checks the limits, has the server review the text (unless this exact text already passed or
     * an edit changed no text), then creates the role or sends the changed fields.
     */
    fun save() {
        // The state is captured once, and the requests below are built from this copy even if the
        // form changes while review or saving is suspended.
        val state = _uiState.value
        if (!state.canSave) return
        // Per-field server limits are checked first. The combined limit is checked only when text
        // changed or in create mode.
        val limitError = validateCustomRoleServerFieldLimits(state)
            ?: if (shouldValidateCustomRoleTextLimits(state) && !isCustomRoleCombinedTextWithinLimit(state)) {
                "人物设定、表达风格和关系设定合计不能超过 10000 字，请精简后再保存"
            } else {
                null
            }
        if (limitError != null) {
            _uiState.update { it.copy(errorMessage = limitError) }
            trackSaveFailure(state, "limit")
            return
        }
        viewModelScope.launch {
            val reviewRequest = buildReviewCustomCharacterRequest(state)
            val fingerprint = reviewFingerprint(reviewRequest)
            // Review runs only when there is text to review and this exact request has not already
            // passed. Example: saving again after a failed create reuses the approval.
            if (customRolePersonaAuditTextForSave(state).isNotBlank() && fingerprint != approvedReviewFingerprint) {
                _uiState.update { it.copy(isReviewingRole = true, errorMessage = null, reviewToastMessage = null) }
                when (val review = characterRepository.reviewCustomCharacter(reviewRequest)) {
                    is Resource.Success -> approvedReviewFingerprint = fingerprint
                    is Resource.Error -> {
                        _uiState.update {
                            it.copy(isReviewingRole = false, reviewToastMessage = review.message ?: "内容未通过审核，请修改后重试")
                        }
                        trackSaveFailure(state, "review")
                        return@launch
                    }

                    Resource.Loading -> Unit
                }
            }
            // Also clears isReviewingRole for the path where the review was skipped.
            _uiState.update { it.copy(isReviewingRole = false, isCreating = true, errorMessage = null) }
            val editingRoleId = state.editingRoleId
            if (state.mode == CustomRoleMode.Edit && editingRoleId != null) {
                val request = buildSparseUpdateCustomCharacterRequest(
                    state = state,
                    avatarUrl = state.avatarUploadedUrl,
                    voiceId = state.voiceId,
                    voiceFrequency = state.voiceFrequency,
                )
                when (val result = characterRepository.updateCustomCharacter(editingRoleId, request)) {
                    is Resource.Success -> {
                        // The snapshot is rebuilt from the current state, so the next save in this
                        // session sends only changes made after this one.
                        _uiState.update { it.copy(isCreating = false, editSnapshot = buildCustomRoleEditSnapshot(it)) }
                        chatRefreshCoordinator.requestRoleListRefresh()
                        chatRefreshCoordinator.requestListRefresh()
                        _updatedEvents.tryEmit(editingRoleId)
                    }

                    is Resource.Error -> failSave(state, result.message ?: "保存失败，请稍后重试")
                    Resource.Loading -> Unit
                }
            } else {
                // A create reuses the reviewed request, so the text sent is exactly the text that
                // passed review.
                val request = reviewRequest.copy(
                    voiceId = state.voiceId,
                    voiceFrequency = state.voiceFrequency,
                )
                when (val result = characterRepository.createCustomCharacter(request)) {
                    is Resource.Success -> {
                        // The local draft is cleared only after a successful create, so a failed
                        // create keeps the user's input.
                        state.preparedKey?.let(customRoleDraftStore::clear)
                        _uiState.update { it.copy(isCreating = false) }
                        chatRefreshCoordinator.requestRoleListRefresh()
                        chatRefreshCoordinator.requestListRefresh()
                        _createdEvents.tryEmit(result.data)
                    }

                    is Resource.Error -> failSave(state, result.message ?: "创建失败，请稍后重试")
                    Resource.Loading -> Unit
                }
            }
        }
    }

    // The review toast and the error message are cleared separately by the screen after it shows
    // them.
    fun consumeReviewToast() = _uiState.update { it.copy(reviewToastMessage = null) }

    fun consumeError() = _uiState.update { it.copy(errorMessage = null) }

    /**
     * Applies a form change and, in the create flow, keeps the draft so it survives leaving.
     */
    private fun edit(transform: (CustomRoleFlowUiState) -> CustomRoleFlowUiState) {
        // The transform runs atomically. The state written to the draft store is read back
        // afterwards, so it includes the change just made.
        _uiState.update(transform)
        val state = _uiState.value
        val key = state.preparedKey
        // Edit mode is never stored locally; its starting point comes from the server draft.
        if (state.mode == CustomRoleMode.Create && key != null) {
            customRoleDraftStore.save(key, state)
        }
    }

    // Here the analytics reason is the failure message itself, while the limit and review paths
    // pass the fixed codes "limit" and "review".
    private fun failSave(state: CustomRoleFlowUiState, message: String) {
        _uiState.update { it.copy(isCreating = false, errorMessage = message) }
        trackSaveFailure(state, message)
    }

    private fun trackSaveFailure(state: CustomRoleFlowUiState, reason: String) {
        // The mode is sent as the lowercased enum name, for example Create gives "create".
        analyticsTracker.track(
            AnalyticsEvents.CUSTOM_ROLE_SAVE_FAIL,
            mapOf("mode" to state.mode.name.lowercase(), "reason" to reason),
        )
    }
}
