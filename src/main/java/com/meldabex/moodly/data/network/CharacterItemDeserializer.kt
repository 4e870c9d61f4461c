/*
 * Gson deserializer that builds a CharacterItem field by field from a JSON object. Some fields are
 * read from several key names, such as character_uid or character_id and avatar_url,
 * character_avatar or avatar. This lets one model accept differently shaped payloads. A null
 * element is treated as an empty object, so every field takes whatever the read helpers yield for
 * an absent key.
 */
package com.meldabex.moodly.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.meldabex.moodly.data.model.CharacterItem
import java.lang.reflect.Type

class CharacterItemDeserializer : JsonDeserializer<CharacterItem> {
    /**
     * Only null is replaced with an empty object; a non-object element such as an array makes
     * asJsonObject throw.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): CharacterItem = (json?.asJsonObject ?: JsonObject()).let { obj ->
        CharacterItem(
            characterUid = obj.string("character_uid", "character_id"),
            name = obj.string("name"),
            gender = obj.string("gender"),
            avatarUrl = obj.string("avatar_url", "character_avatar", "avatar"),
            description = obj.string("description"),
            tags = obj.stringList("tags"),
            category = obj.string("category"),
            age = obj.intOrNull("age"),
            job = obj.nullableString("job"),
            background = obj.nullableString("background"),
            lore = obj.loreOrNull(),
            isSystem = obj.intOrNull("is_system"),
            creatorId = obj.nullableString("creator_id"),
            isChatted = obj.boolean("is_chatted"),
            createdAt = obj.string("created_at", "createdAt"),
        )
    }
}
