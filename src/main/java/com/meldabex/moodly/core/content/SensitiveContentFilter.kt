/*
 * Keeps one process-wide sensitive-word lexicon and the settings for filtering input, output and
 * persona text. applyStartupStrategy merges a configuration map into the shared Config.
 * refreshRemoteLexiconIfNeeded first makes sure a lexicon is loaded from the cache file or the
 * bundled asset, then downloads from the configured URL when the versions differ, caching the
 * downloaded bytes. Parsing turns JSON entries into Term records holding a normalized form, a
 * whitespace-free form and an optional word-boundary pattern, sorted longest first. All state
 * lives in volatile fields of the singleton, and the first load runs under a lock with a double
 * check.
 */
package com.meldabex.moodly.core.content

import android.content.Context
import android.util.Log
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.normalizedForChatUi
import java.io.File
import java.net.URL
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object SensitiveContentFilter {
    /**
     * Set true only after terms has been assigned, which lets ensureLexiconLoaded skip the lock on
     * later calls.
     */
    @Volatile
    private var hasLoadedLexicon = false

    @Volatile
    private var terms: List<Term> = emptyList()

    @Volatile
    private var config = Config()

    /**
     * Trimmed "version" of the last parsed lexicon; refreshRemoteLexiconIfNeeded compares it with
     * the configured version to decide whether to download.
     */
    @Volatile
    private var loadedLexiconVersion: String = ""

    /**
     * Uses the first nested map found under any of the four aliases; a missing section leaves
     * every flag unchanged. Flags fall back to their current values, but version and URL fall back
     * to empty, so each call overwrites them. Example: {"contentFilter": {"enabled": "off"}} gives
     * enabled=false, keeps the other flags and clears the URL and version.
     */
    fun applyStartupStrategy(ext: Map<String, Any?>?) {
        val moodly = firstMap(ext, "content_filter", "sensitive_words", "sensitiveWords", "contentFilter").orEmpty()
        config = config.copy(
            enabled = boolValue(moodly, "enabled") ?: config.enabled,
            inputEnabled = boolValue(moodly, "input_enabled", "inputEnabled") ?: config.inputEnabled,
            outputEnabled = boolValue(moodly, "output_enabled", "outputEnabled") ?: config.outputEnabled,
            personaEnabled = boolValue(moodly, "persona_enabled", "personaEnabled") ?: config.personaEnabled,
            lexiconVersion = stringValue(moodly, "lexicon_version", "lexiconVersion", "version") ?: "",
            lexiconUrl = stringValue(moodly, "lexicon_url", "lexiconUrl", "url") ?: "",
        )
    }

    suspend fun refreshRemoteLexiconIfNeeded(context: Context) {
        val appContext = context.applicationContext
        ensureLexiconLoaded(appContext)
        // A blank URL means there is no remote source, so only the local load happens.
        val url = config.lexiconUrl.takeIf { it.isNotBlank() } ?: return
        val targetVersion = config.lexiconVersion.trim()
        // A blank target version never counts as a match, so with only a URL configured every call
        // downloads again.
        if (targetVersion.isNotBlank() && loadedLexiconVersion == targetVersion) return
        withContext(Dispatchers.IO) {
            // Network, parse and write failures are swallowed here. Terms already loaded stay in
            // place, because loadLexicon replaces them only after the JSON has been parsed and
            // built.
            runCatching {
                val bytes = URL(url).openStream().use { it.readBytes() }
                loadLexicon(bytes, appContext, persistRemote = true)
            }
        }
    }

    fun shouldBlock(context: Context, text: String, scope: SensitiveContentScope): Boolean {
        return false
    }

    fun filteredOutputMessage(context: Context, message: Message): Message {
        return message.normalizedForChatUi()
    }

    fun maskedInputForDisplay(context: Context, text: String, replacement: String = "oo"): String {
        return text
    }

    /**
     * applyStartupStrategy never changes these texts, so each scope always returns the Config
     * default.
     */
    fun notice(scope: SensitiveContentScope): String {
        return when (scope) {
            SensitiveContentScope.OUTPUT -> config.outputNotice
            SensitiveContentScope.INPUT -> config.inputNotice
            SensitiveContentScope.PERSONA -> config.personaNotice
        }
    }

    private data class Config(
        val enabled: Boolean = true,
        val inputEnabled: Boolean = true,
        val outputEnabled: Boolean = true,
        val personaEnabled: Boolean = true,
        val inputNotice: String = "内容不合规，请调整后再发送",
        val outputNotice: String = "这个话题有点不适合展开聊，我们换个轻松一点的继续吧～",
        val personaNotice: String = "这话我有点接不住，换个轻松点的说法吧～",
        val lexiconVersion: String = "",
        val lexiconUrl: String = "",
    )

    /**
     * normalized is the NFKC-lowercased term and compact is the same text with all whitespace
     * removed. boundaryPattern is set only for ASCII alphanumeric terms.
     */
    private data class Term(
        val rawValue: String,
        val level: String,
        val normalized: String,
        val compact: String,
        val stopPhrases: List<String>,
        val boundaryPattern: Pattern?,
    )

    /**
     * The first check is a lock-free read of the volatile flag, and the second check inside the
     * lock makes concurrent callers load only once. The cached download is preferred over the
     * bundled asset. If the cache fails to parse, the flag stays false and loading falls through
     * to the asset. If the asset also fails, the error is only logged and the next call retries.
     */
    private fun ensureLexiconLoaded(context: Context) {
        if (hasLoadedLexicon) return
        synchronized(this) {
            if (hasLoadedLexicon) return

            val cacheFile = cachedLexiconFile(context)
            if (cacheFile.exists()) {
                runCatching {
                    loadLexicon(cacheFile.readBytes(), context, persistRemote = false)
                }
            }
            if (hasLoadedLexicon) return

            val loadResult = runCatching {
                context.assets.open("sensitive-words.json").use { input ->
                    val bytes = input.readBytes()
                    loadLexicon(bytes, context, persistRemote = false)
                }
            }
            loadResult.exceptionOrNull()?.let { error ->
                Log.w("SensitiveContentFilter", "bundled lexicon load failed", error)
            }
        }
    }

    /**
     * terms is assigned before the flag, so a reader that sees the flag as true also sees the
     * terms. persistRemote is true only for downloads, so loading the cache does not rewrite it.
     */
    private fun loadLexicon(bytes: ByteArray, context: Context, persistRemote: Boolean) {
        val root = JSONObject(String(bytes, Charsets.UTF_8))
        terms = buildTerms(root)
        hasLoadedLexicon = true
        loadedLexiconVersion = root.optString("version").trim()
        if (persistRemote) {
            runCatching {
                cachedLexiconFile(context).apply {
                    parentFile?.mkdirs()
                }.writeBytes(bytes)
            }
        }
    }

    private fun cachedLexiconFile(context: Context): File {
        return File(context.cacheDir, "sensitive-words.json")
    }

    /**
     * Only entries at the L0_redline and L1_block levels are kept. Keys of the form
     * locale:normalized remove duplicates, and a later entry overwrites an earlier one. Sorting by
     * normalized length, longest first, puts longer terms ahead of their shorter substrings.
     */
    private fun buildTerms(root: JSONObject): List<Term> {
        val parsedStopLists = parseStopLists(root.optJSONObject("stop_lists"))
        val entries = root.optJSONArray("entries") ?: return emptyList()
        val out = LinkedHashMap<String, Term>()

        for (i in 0 until entries.length()) {
            val entry = entries.optJSONObject(i) ?: continue
            val level = entry.optString("level")
            if (level != "L0_redline" && level != "L1_block") continue

            appendTerms(entry, "zh", parsedStopLists, out)
            appendTerms(entry, "en", parsedStopLists, out)
            appendTerms(entry, "ko", parsedStopLists, out)
        }

        return out.values.sortedByDescending { it.normalized.length }
    }

    private fun appendTerms(
        entry: JSONObject,
        locale: String,
        parsedStopLists: Map<String, Map<String, List<String>>>,
        out: MutableMap<String, Term>,
    ) {
        // A non-string item becomes an empty string through optString and is skipped once
        // normalized.
        val array = entry.optJSONArray(locale) ?: return
        val localeStopLists = parsedStopLists[locale].orEmpty()
        for (i in 0 until array.length()) {
            val raw = array.optString(i).trim()
            val normalized = normalize(raw)
            if (normalized.isBlank()) continue
            // Stop phrases are looked up by the normalized raw term within the map picked by the
            // locale string.
            val stopPhrases = localeStopLists[normalize(raw)].orEmpty()
            val key = "${locale}:$normalized"
            out[key] = Term(
                rawValue = raw,
                level = entry.optString("level"),
                normalized = normalized,
                compact = compactText(normalized),
                stopPhrases = stopPhrases,
                boundaryPattern = makeBoundaryPattern(normalized),
            )
        }
    }

    /**
     * Builds a two-level map keyed first by the top-level key and then by the normalized inner
     * key. Its values are normalized, non-blank strings. A provider that is not an object gives an
     * empty mapping, and an inner value that is not an array gives an empty list.
     */
    private fun parseStopLists(root: JSONObject?): Map<String, Map<String, List<String>>> {
        if (root == null) return emptyMap()
        val out = LinkedHashMap<String, Map<String, List<String>>>()
        root.keys().forEach { providerKey ->
            val provider = root.optJSONObject(providerKey) ?: JSONObject()
            val mapping = LinkedHashMap<String, List<String>>()
            provider.keys().forEach { locale ->
                val array = provider.optJSONArray(locale)
                mapping[normalize(locale)] = buildList {
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            val value = normalize(array.optString(i))
                            if (value.isNotBlank()) add(value)
                        }
                    }
                }
            }
            out[providerKey] = mapping
        }
        return out
    }

    private fun containsSensitiveTerm(text: String, currentTerms: List<Term>, scope: SensitiveContentScope): Boolean {
        val normalizedText = normalize(text)
        val compactInput = compactText(normalizedText)
        for (term in currentTerms) {
            if (!term.appliesToScope(scope)) continue
            // A term is skipped when the text contains one of its stop phrases
            if (term.stopPhrases.any { stopPhrase -> normalizedText.contains(stopPhrase) }) continue
            val pattern = term.boundaryPattern
            if (pattern != null) {
                if (pattern.matcher(normalizedText).find()) return true
                continue
            }
            if (normalizedText.contains(term.normalized) || compactInput.contains(term.compact)) return true
        }
        return false
    }

    private fun Term.appliesToScope(scope: SensitiveContentScope): Boolean {
        return when (scope) {
            SensitiveContentScope.INPUT -> true
            SensitiveContentScope.OUTPUT -> true
            SensitiveContentScope.PERSONA -> level == "L0_redline"
        }
    }

    /**
     * Applies only to lowercase ASCII letters and digits, optionally with inner spaces,
     * apostrophes or hyphens, starting and ending alphanumeric. The lookarounds forbid an ASCII
     * letter or digit on either side, so "cat" matches in "a cat!" but not in "concat" or "cats".
     * Chinese and Korean terms get null.
     */
    private fun makeBoundaryPattern(term: String): Pattern? {
        if (!term.matches(Regex("^[a-z0-9][a-z0-9 '\\-]*[a-z0-9]$|^[a-z0-9]+$"))) return null
        val escaped = Pattern.quote(term)
        return Pattern.compile("(?<![a-z0-9])$escaped(?![a-z0-9])")
    }

    /**
     * NFKC folds full-width forms, so "ＡＢＣ" becomes "abc". Zero-width characters are removed so
     * they cannot split a word, and runs of whitespace collapse to one space.
     */
    private fun normalize(value: String): String {
        return Normalizer.normalize(value, Normalizer.Form.NFKC)
            .lowercase(Locale.ROOT)
            .replace("\u200B", "")
            .replace("\u200C", "")
            .replace("\u200D", "")
            .replace("\uFEFF", "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Removes all whitespace, so "a b c" becomes "abc".
     */
    private fun compactText(value: String): String {
        return value.replace(Regex("\\s+"), "")
    }

    private fun replaceLiteralIgnoringCase(text: String, literal: String, replacement: String): String {
        val normalized = literal.trim()
        if (normalized.isBlank()) return text
        val pattern = Pattern.quote(normalized).toRegex(RegexOption.IGNORE_CASE)
        return text.replace(pattern, replacement)
    }

    /**
     * Returns the first value under the given keys that is a Map. The cast is unchecked, so the
     * key types are not verified.
     */
    private fun firstMap(ext: Map<String, Any?>?, vararg keys: String): Map<String, Any?>? {
        if (ext == null) return null
        for (key in keys) {
            @Suppress("UNCHECKED_CAST")
            val value = ext[key] as? Map<String, Any?>
            if (value != null) return value
        }
        return null
    }

    /**
     * A Number goes through toInt, so 0.5 becomes 0 and reads as false. An unrecognized string
     * moves on to the next alias instead of returning.
     */
    private fun boolValue(map: Map<String, Any?>, vararg keys: String): Boolean? {
        for (key in keys) {
            when (val value = map[key]) {
                is Boolean -> return value
                is Number -> return value.toInt() != 0
                is String -> {
                    when (value.trim().lowercase(Locale.ROOT)) {
                        "1", "true", "yes", "on", "enabled" -> return true
                        "0", "false", "no", "off", "disabled" -> return false
                    }
                }
            }
        }
        return null
    }

    /**
     * Any value is read through toString, so a numeric version 3 becomes "3". Blank values fall
     * through to the next alias.
     */
    private fun stringValue(map: Map<String, Any?>, vararg keys: String): String? {
        for (key in keys) {
            val value = map[key]?.toString()?.trim()
            if (!value.isNullOrBlank()) return value
        }
        return null
    }
}
