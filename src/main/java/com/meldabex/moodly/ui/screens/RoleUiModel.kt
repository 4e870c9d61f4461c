/*
 * Holds the display data for one character card, plus two checks that decide sharing and ownership
 * from the isCustom flag, the isSystem code and creatorId.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.ui.graphics.Color

data class RoleUiModel(
    val id: String,
    val name: String,
    val age: Int,
    val job: String,
    val personality: String,
    val description: String,
    val background: String,
    val expressionStyle: String = "",
    val relationshipSetting: String = "",
    val genderIcon: String,
    val online: Boolean,
    val isChatted: Boolean,
    val avatarColor: Color,
    val avatarUrl: String = "",
    val tags: List<String> = emptyList(),
    val isCustom: Boolean = false,
    val cardDescription: String = "",
    val creatorId: String = "",
    val isSystem: Int = 1,
    val createdAt: String = ""
) {
    /**
     * True whenever isCustom is set or isSystem is anything but 1, so with isSystem 1 and isCustom
     * false the result is false for every userId.
     */
    fun canShareBy(userId: String): Boolean =
        isCustom || isSystem != 1 || userId.isNotBlank() && creatorId == userId && isSystem != 1

    /**
     * A blank userId gives false, so an empty creatorId never counts as a match.
     */
    fun isOwnedCustomCharacter(userId: String): Boolean =
        userId.isNotBlank() && creatorId == userId && isSystem != 1
}
