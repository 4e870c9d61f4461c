/*
 * Converts characters between the app model CharacterItem and the Room row of the characters
 * table. On the way in, tags, soul and lore become JSON text through the caller's Gson, and a
 * cache timestamp is added. On the way out, the given Gson parses them back, and the timestamp is
 * not carried over. The two functions need Gson instances that agree on how these types are
 * written.
 */
package com.meldabex.moodly.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.meldabex.moodly.data.model.CharacterItem
import com.meldabex.moodly.data.model.CharacterLore

/**
 * Cached character; list and object fields are stored as JSON text, and cachedAtMillis orders the
 * cache newest first.
 */
@Entity(tableName = "characters")
data class CharacterEntity(
    @PrimaryKey
    val characterUid: String,
    val name: String,
    val gender: String,
    val avatarUrl: String,
    val description: String,
    val tagsJson: String,
    val category: String,
    val age: Int?,
    val job: String?,
    val background: String?,
    val soulJson: String?,
    val loreJson: String?,
    val speechStyle: String?,
    val relationshipStance: String?,
    val relationshipStateSummary: String?,
    val isSystem: Int?,
    val creatorId: String?,
    val isChatted: Boolean,
    val createdAt: String,
    val cachedAtMillis: Long,
)

/**
 * Built once at file level: the anonymous TypeToken subclass keeps the List<String> element type
 * that Gson needs, which List::class.java would lose to erasure.
 */
private val characterTagsType = object : TypeToken<List<String>>() {}.type

/**
 * cachedAtMillis defaults to the wall-clock time of the call, so each re-save moves the character
 * to the front of the newest-first reads unless an older value is passed. A null soul or lore
 * stays a null column rather than the JSON text "null".
 */
fun CharacterItem.toEntity(
    gson: Gson,
    cachedAtMillis: Long = System.currentTimeMillis(),
): CharacterEntity = CharacterEntity(
    characterUid = characterUid,
    name = name,
    gender = gender,
    avatarUrl = avatarUrl,
    description = description,
    tagsJson = gson.toJson(tags),
    category = category,
    age = age,
    job = job,
    background = background,
    soulJson = soul?.let { gson.toJson(it) },
    loreJson = lore?.let { gson.toJson(it) },
    speechStyle = speechStyle,
    relationshipStance = relationshipStance,
    relationshipStateSummary = relationshipStateSummary,
    isSystem = isSystem,
    creatorId = creatorId,
    isChatted = isChatted,
    createdAt = createdAt,
    cachedAtMillis = cachedAtMillis,
)

/**
 * Unreadable JSON columns fall back to empty tags or null, so a bad row still loads.
 */
fun CharacterEntity.toModel(gson: Gson): CharacterItem = CharacterItem(
    characterUid = characterUid,
    name = name,
    gender = gender,
    avatarUrl = avatarUrl,
    description = description,
    tags = runCatching { gson.fromJson<List<String>>(tagsJson, characterTagsType) }.getOrNull().orEmpty(),
    category = category,
    age = age,
    job = job,
    background = background,
    soul = soulJson?.let { runCatching { gson.fromJson(it, JsonElement::class.java) }.getOrNull() },
    lore = loreJson?.let { runCatching { gson.fromJson(it, CharacterLore::class.java) }.getOrNull() },
    speechStyle = speechStyle,
    relationshipStance = relationshipStance,
    relationshipStateSummary = relationshipStateSummary,
    isSystem = isSystem,
    creatorId = creatorId,
    isChatted = isChatted,
    createdAt = createdAt,
)
