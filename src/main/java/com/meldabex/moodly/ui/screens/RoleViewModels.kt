/*
 * Turns character records from the backend into display models for the role screens, and adds
 * helpers for sorting by creation time, cleaning speech-style drafts, building the redeem toast
 * and opening a chat. toRoleUiModel fills each display field from several sources in a fixed order
 * of priority. It uses the private soul helpers, which accept the soul either as a JSON object or
 * as a string holding JSON. Timestamps go through a chain of date formats, so a list with mixed
 * formats still sorts.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.ui.graphics.Color
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.CharacterItem
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.RedeemCharacterResponse
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs

// Newest first; items without a parseable timestamp go last.
internal fun List<CharacterItem>.sortedByCreatedAtDescending(): List<CharacterItem> {
    // sortedWith is stable, so items where neither timestamp parses keep their original order. For
    // parsed values 5000 and 3000, the comparison returns a negative result, so 5000 comes first.
    return sortedWith { left, right ->
        val leftTs = left.createdAt.toEpochMillisOrNull()
        val rightTs = right.createdAt.toEpochMillisOrNull()
        when {
            leftTs != null && rightTs != null -> rightTs.compareTo(leftTs)
            leftTs != null -> -1
            rightTs != null -> 1
            else -> 0
        }
    }
}

fun CharacterItem.toRoleUiModel(
    forceChatted: Boolean = isChatted,
    isCustom: Boolean = isCustomCharacter()
): RoleUiModel {
    // Blank tags are dropped once here and then reused. For tags ["", "teacher", "calm"], a null
    // job falls back to "teacher" and personality becomes "calm".
    val normalizedTags = tags.filter { it.isNotBlank() }
    // The upbringing from lore wins over the plain background field, and a placeholder is used
    // only when both are blank.
    val backgroundStory = lore?.background?.upbringing
        .orEmpty()
        .ifBlank {
            background
                .orEmpty()
                .ifBlank { "这个角色的故事背景正在补充中。" }
        }
    // An explicit speech style wins; otherwise the soul's voice marks are used, one per line,
    // which may be empty.
    val voiceStyle = speechStyle?.trim()?.takeIf { it.isNotBlank() }
        ?: extractVoiceMarksText(soul)
    // Takes the first non-blank source in this order: state summary, stance field, soul stance,
    // lore hint. If none is found the result is an empty string.
    val relationshipArc = sequenceOf(
        relationshipStateSummary?.trim()?.takeIf { it.isNotBlank() },
        relationshipStance?.trim()?.takeIf { it.isNotBlank() },
        extractSoulString(soul, "relationship_stance"),
        lore?.background?.relationshipArcHint?.trim()?.takeIf { it.isNotBlank() }
    ).filterNotNull().firstOrNull().orEmpty()
    // description always has text, but cardDescription keeps the trimmed raw value, which may be
    // empty.
    val roleDescription = description
        .trim()
        .ifBlank { "设定暂未补充。" }
    // Defaults: age 23 and isSystem 1 when missing. online is always false. The avatar colour
    // comes from the uid, so it stays the same on every call.
    return RoleUiModel(
        id = characterUid,
        name = name.ifBlank { "未命名角色" },
        age = age ?: 23,
        job = (job ?: normalizedTags.firstOrNull()).orEmpty().ifBlank { "陪伴" },
        personality = normalizedTags.drop(1).firstOrNull().orEmpty().ifBlank { "温柔" },
        cardDescription = description.trim(),
        background = backgroundStory,
        expressionStyle = voiceStyle,
        relationshipSetting = relationshipArc,
        genderIcon = gender.toGenderIcon(),
        online = false,
        isChatted = forceChatted,
        avatarColor = roleAvatarColor(characterUid),
        avatarUrl = avatarUrl,
        tags = normalizedTags,
        isCustom = isCustom,
        description = roleDescription,
        creatorId = creatorId.orEmpty(),
        isSystem = isSystem ?: 1,
        createdAt = createdAt
    )
}

/**
 * voice_marks may be an array or a single value. Non-string entries are dropped, and the literal
 * "user_name" becomes "你".
 */
private fun extractVoiceMarksText(soul: JsonElement?): String {
    val soulObject = soul.toSoulObject() ?: return ""
    val voiceMarksElement = soulObject.get("voice_marks") ?: return ""
    val lines = when {
        voiceMarksElement.isJsonArray -> voiceMarksElement.asJsonArray.mapNotNull { element ->
            element.asStringOrNull()
                ?.replace("user_name", "你")
                ?.trim()
                ?.takeIf { it.isNotBlank() }
        }

        else -> listOfNotNull(
            voiceMarksElement.asStringOrNull()
                ?.replace("user_name", "你")
                ?.trim()
                ?.takeIf { it.isNotBlank() }
        )
    }
    return lines.joinToString(separator = "\n")
}

/**
 * Returns null instead of an empty string, so the relationship sequence can fall through to the
 * next source.
 */
private fun extractSoulString(soul: JsonElement?, key: String): String? {
    val soulObject = soul.toSoulObject() ?: return null
    val element = soulObject.get(key) ?: return null
    return element.asStringOrNull()
        ?.replace("user_name", "你")
        ?.trim()
        ?.takeIf { it.isNotBlank() }
}

// The soul may be stored either as a JSON object or as a string holding JSON.
private fun JsonElement?.toSoulObject(): JsonObject? {
    return when {
        this == null -> null
        this.isJsonObject -> this.asJsonObject
        // A string is parsed as JSON. A parse error or a non-object result gives null.
        this.isJsonPrimitive && this.asJsonPrimitive.isString -> {
            (try {
                JsonParser().parse(this.asString)
            } catch (e: Exception) {
                null
            })
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
        }

        else -> null
    }
}

/**
 * Numbers and booleans give null, not their text.
 */
private fun JsonElement.asStringOrNull(): String? {
    return if (isJsonPrimitive && asJsonPrimitive.isString) asString else null
}

/**
 * Example: " a \r\n\r\n b " becomes "a\nb". Null input gives an empty string.
 */
internal fun parseSpeechStyleDraft(rawValue: String?): String {
    return rawValue
        .orEmpty()
        .replace("\r\n", "\n")
        .split("\n")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(separator = "\n")
}

private fun String.toEpochMillisOrNull(): Long? {
    val raw = trim()
    if (raw.isBlank()) {
        return null
    }

    // Formats are tried in order: instant, offset, ISO local, then a space-separated pattern. The
    // two local forms are read in the device's time zone.
    return runCatching { Instant.parse(raw).toEpochMilli() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(raw).toInstant().toEpochMilli() }.getOrNull()
        ?: runCatching {
            LocalDateTime.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
        ?: runCatching {
            LocalDateTime.parse(raw, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
}

private fun CharacterItem.isShareableBy(currentUserId: String): Boolean {
    return currentUserId.isNotBlank() &&
        creatorId == currentUserId &&
        (isSystem == null || isSystem != 1)
}

/**
 * A custom message replaces the default text. The candy suffix is added only when the flag is on
 * and the reward is above zero.
 */
internal fun RedeemCharacterResponse.successToast(): String {
    val customMessage = message?.takeIf { it.isNotBlank() }
    val baseToast = customMessage
        ?: (characterName?.takeIf { it.isNotBlank() }?.let { "兑换成功：$it" } ?: "兑换成功")
    val reward = rewardCandy ?: 0
    return if (AppFeatureFlags.candyEntryEnabled && reward > 0) {
        "$baseToast，奖励 $reward 糖果"
    } else {
        baseToast
    }
}

private fun String?.toGenderIcon(): String {
    // Anything other than "male", ignoring case, including null, gives ♀.
    return if (equals("male", ignoreCase = true)) "♂" else "♀"
}

private fun roleAvatarColor(seed: String): Color {
    val colors = listOf(
        Color(0xFF7BA7F8),
        Color(0xFFF5B4CF),
        Color(0xFF7A63D9),
        Color(0xFF9C695A),
        Color(0xFF6B90B4)
    )
    // hashCode may be negative and % keeps the sign, so abs keeps the index between 0 and 4. For
    // example, hash -7 gives -2, which becomes index 2.
    return colors[abs(seed.hashCode() % colors.size)]
}

/**
 * Only the chat id is carried into the event.
 */
internal fun ChatItem.toOpenChatEvent(): RoleListEvent.OpenChat {
    return RoleListEvent.OpenChat(chatId = id)
}
