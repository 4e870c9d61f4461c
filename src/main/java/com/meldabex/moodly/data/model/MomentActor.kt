/*
 * Gson-mapped moment participant whose type string marks it as character or user; characterId and
 * avatarUrl may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentActor(
    val type: String = "",
    @SerializedName("character_id") val characterId: String? = null,
    val name: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null
) {
    /**
     * Exact case-sensitive match; the empty default makes both false.
     */
    val isCharacter: Boolean get() = type == TYPE_CHARACTER
    val isUser: Boolean get() = type == TYPE_USER

    companion object {
        const val TYPE_CHARACTER = "character"
        const val TYPE_USER = "user"
    }
}
