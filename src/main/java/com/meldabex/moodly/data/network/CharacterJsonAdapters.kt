/*
 * Lenient Gson readers for character lore, string lists and integers that return null or an empty
 * list, rather than throwing, when a field is missing, JSON null or shaped unexpectedly.
 */
package com.meldabex.moodly.data.network

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldabex.moodly.data.model.CharacterLore
import com.meldabex.moodly.data.model.CharacterLoreBackground

internal fun JsonObject.loreOrNull(): CharacterLore? {
    val loreElement = get("lore")?.takeUnless { it.isJsonNull } ?: return null
    val loreObject = when {
        loreElement.isJsonObject -> loreElement.asJsonObject
        // A string is parsed as JSON; text that is not valid JSON or not an object makes
        // runCatching yield null, so loreOrNull returns null.
        loreElement.isJsonPrimitive && loreElement.asJsonPrimitive.isString ->
            runCatching { JsonParser().parse(loreElement.asString).asJsonObject }.getOrNull()

        else -> return null
    } ?: return null

    // Spread selects this file's vararg lookup, which skips non-primitive values.
    val background = loreObject.get("background")?.takeIf { it.isJsonObject }?.asJsonObject?.let {
        CharacterLoreBackground(
            upbringing = it.nullableString(*arrayOf("upbringing")),
            relationshipArcHint = it.nullableString(*arrayOf("relationship_arc_hint"))
        )
    }

    // Lore that parsed but lacks an object-valued background still yields a CharacterLore, with
    // background null.
    return CharacterLore(background = background)
}

private fun JsonObject.nullableString(vararg keys: String): String? =
    keys.asSequence().mapNotNull { key ->
        get(key)?.takeUnless { it.isJsonNull }?.takeIf { it.isJsonPrimitive }?.asString
    }.firstOrNull()

internal fun JsonObject.stringList(key: String): List<String> {
    val element = get(key)?.takeUnless { it.isJsonNull } ?: return emptyList()
    if (!element.isJsonArray) return emptyList()
    // Null and non-primitive items are dropped and numbers become text, so ["a", 1, null, {}]
    // gives ["a", "1"].
    return element.asJsonArray.mapNotNull { item ->
        item.takeUnless { it.isJsonNull }?.takeIf { it.isJsonPrimitive }?.asString
    }
}

internal fun JsonObject.intOrNull(key: String): Int? {
    val element = get(key)?.takeUnless { it.isJsonNull } ?: return null
    return runCatching {
        when {
            element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asInt
            // Strings must be plain integers: "42" gives 42 while "4.2" gives null.
            element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString.toIntOrNull()
            else -> null
        }
    }.getOrNull()
}
