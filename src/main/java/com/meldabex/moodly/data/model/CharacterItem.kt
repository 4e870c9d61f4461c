/*
 * Holds one character record parsed with Gson, mapping snake_case keys through @SerializedName and
 * also accepting createdAt for created_at. Two checks classify it: whether it is any user-made
 * character, and whether the given user may edit it.
 */
package com.meldabex.moodly.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class CharacterItem(
    @SerializedName("character_uid") val characterUid: String,
    val name: String = "",
    val gender: String = "",
    @SerializedName("avatar_url") val avatarUrl: String = "",
    val description: String = "",
    val tags: List<String> = emptyList(),
    val category: String = "",
    val age: Int? = null,
    val job: String? = null,
    val background: String? = null,
    val soul: JsonElement? = null,
    val lore: CharacterLore? = null,
    @SerializedName("speech_style") val speechStyle: String? = null,
    @SerializedName("relationship_stance") val relationshipStance: String? = null,
    @SerializedName("relationship_state_summary") val relationshipStateSummary: String? = null,
    @SerializedName("is_system") val isSystem: Int? = null,
    @SerializedName("creator_id") val creatorId: String? = null,
    @SerializedName("is_chatted") val isChatted: Boolean = false,
    @SerializedName(value = "created_at", alternate = ["createdAt"]) val createdAt: String = ""
) {
    // 识别“用户自己捏的角色”：看 creator_id，
    // 同时兼容 is_system/category 标记。
    fun isCustomCharacter(): Boolean {
        // Any one signal is enough; isSystem null does not count as 0, so a null creatorId with a
        // non-custom category gives false.
        return !creatorId.isNullOrBlank() ||
            isSystem == 0 ||
            category.equals("custom", ignoreCase = true)
    }

    // 可编辑判定依赖当前 userId；系统角色（is_system == 1）不可编辑。
    fun isOwnedCustomCharacter(currentUserId: String): Boolean {
        // Without this guard, a blank user id would match an empty creatorId and count as the
        // owner.
        if (currentUserId.isBlank()) return false
        // A null isSystem passes here; only exactly 1 blocks editing.
        return isSystem != 1 && creatorId == currentUserId
    }
}
