/*
 * Keeps app-private copies of chat media from http(s), file and content sources under no-backup
 * storage, each named by a SHA-256 of the normalized source, and records in SharedPreferences
 * which chats reference each copy. scheduleArchive gathers a chat's sources from its messages, and
 * scheduleArchiveSources captures the global and per-chat generation counters before archiving
 * each source on a background coroutine. archive writes to a temporary file, moves it to the
 * target name under the preferences lock, and records the reference only if neither counter has
 * moved since scheduling; otherwise it deletes the file unless another chat still uses it.
 * clearChat and clearAll advance those counters and remove files, and resolvedSource lets readers
 * prefer the archived copy.
 */
package com.meldabex.moodly.data.local

import android.content.Context
import android.net.Uri
import com.meldabex.moodly.config.AppEnvironment
import com.meldabex.moodly.data.model.Message
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class ChatMediaArchiveStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * SupervisorJob keeps one failed archive job from cancelling the others, and the IO dispatcher
     * absorbs the blocking file and network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * This preferences instance is also the lock that every reference-index change and every move
     * or delete of a committed archive file takes.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /** Global generation. [clearAll] advances it, so archives scheduled before
     * the reset can no longer record a reference.
     */
    private val globalGeneration = AtomicLong(0L)

    /** Chat deletion bumps its generation so pending archives for it drop their
     * result, then removes files no other chat still references.
     */
    fun clearChat(chatId: String) {
        // The counter is advanced before taking the lock, so a worker waiting in
        // recordReferenceIfCurrent sees the new value and records nothing.
        chatGeneration(chatId).incrementAndGet()
        synchronized(preferences) {
            val key = referenceKey(chatId)
            // The set is copied before its key is removed.
            val previousRefs = preferences.getStringSet(key, emptySet())?.toSet().orEmpty()
            preferences.edit().remove(key).commit()

            // Preserve files still referenced by other chats.
            val stillReferenced = preferences.all
                .filterKeys { it.startsWith(REFERENCE_PREFIX) }
                .values
                .flatMap { value ->
                    (value as? Set<*>)?.filterIsInstance<String>().orEmpty()
                }
                .toSet()
            // Example: chat A held {x, y} and chat B holds {y}, so only x is deleted.
            previousRefs
                .filterNot { it in stillReferenced }
                .forEach { fileName ->
                    File(archiveDirectory(context), fileName).delete()
                }
        }
    }

    /** App-wide storage reset: removes every archived file and the entire
     * reference index.
     */
    fun clearAll() {
        // Workers that captured the old value fail the check in recordReferenceIfCurrent; per-chat
        // counters are left unchanged.
        globalGeneration.incrementAndGet()
        synchronized(preferences) {
            // This also removes the .nomedia marker; archiveDirectory recreates the directory on
            // its next call.
            archiveDirectory(context).deleteRecursively()
            preferences.edit().clear().commit()
        }
    }

    fun scheduleArchive(chatId: String, messages: Collection<Message>) {
        // Collect the media of all messages into a single archive request.
        val sources = messages
            .flatMap(::mediaSources)
            .distinct()
        // Blank entries are removed again in scheduleArchiveSources.
        scheduleArchiveSources(chatId, sources)
    }

    /**
     * Archives the given media sources for an owner in the background.
     */
    fun scheduleArchiveSources(ownerId: String, sources: Collection<String>) {
        // Trimming happens before distinct, so " a" and "a" collapse into one source.
        val normalizedSources = sources
            .mapNotNull { it.trim().takeIf(String::isNotBlank) }
            .distinct()
        if (ownerId.isBlank() || normalizedSources.isEmpty()) return
        // Capture the generations now. A chat deletion or full reset made
        // afterwards advances them, and the worker then records no reference.
        val scopedChatId = ownerId
        val expectedGlobalGeneration = globalGeneration.get()
        val expectedChatGeneration = chatGeneration(scopedChatId).get()
        // Each source runs in its own runCatching, so one failure does not stop the rest, and the
        // returned URIs are discarded.
        scope.launch {
            for (source in normalizedSources) {
                runCatching {
                    archive(
                        scopedChatId,
                        source,
                        expectedGlobalGeneration,
                        expectedChatGeneration
                    )
                }
            }
        }
    }

    internal suspend fun archive(
        chatId: String,
        source: String,
        expectedGlobalGeneration: Long,
        expectedChatGeneration: Long
    ): String? {
        // Sources with an unrecognized scheme may be rewritten by AppEnvironment.resolveRemoteUrl
        // before hashing.
        val resolvedSource = canonicalSource(source)
        if (chatId.isBlank() || resolvedSource.isBlank()) return null

        // The name comes from stableSource, so http(s) URLs that differ only in query or fragment
        // share one file.
        val target = archiveFile(context, resolvedSource)
        // An existing non-empty copy is reused, and only the reference needs recording.
        if (target.isFile && target.length() > 0L) {
            if (!recordReferenceIfCurrent(
                    chatId,
                    target.name,
                    expectedGlobalGeneration,
                    expectedChatGeneration
                )
            ) {
                // A moved generation means a reset happened after scheduling, so the copy is kept
                // only if some other chat references it.
                deleteIfUnreferenced(target.name)
                return null
            }
            return Uri.fromFile(target).toString()
        }

        // The nanoTime suffix keeps two workers that write the same target from sharing one
        // temporary file.
        val temporary = File(target.parentFile, "${target.name}.${System.nanoTime()}.tmp")
        val written = runCatching {
            val parent = target.parentFile
            parent?.mkdirs()
            // createNewFile just returns false when the marker already exists.
            File(parent, ".nomedia").createNewFile()
            if (temporary.exists()) temporary.delete()

            // Any other scheme, such as android.resource, writes nothing, so the size check below
            // reports failure.
            when (Uri.parse(resolvedSource).scheme?.lowercase(Locale.ROOT)) {
                "http", "https" -> download(resolvedSource, temporary)
                "file" -> {
                    // A null path throws here, and getOrDefault turns that into false.
                    val sourceFile = File(requireNotNull(Uri.parse(resolvedSource).path))
                    if (sourceFile.isFile && sourceFile.length() > 0L) {
                        sourceFile.copyTo(temporary, overwrite = true)
                    }
                }
                "content" -> context.contentResolver
                    .openInputStream(Uri.parse(resolvedSource))
                    ?.use { input ->
                        FileOutputStream(temporary).use { input.copyTo(it) }
                    }
            }

            // An empty or missing temporary file counts as a failure.
            if (!temporary.isFile || temporary.length() <= 0L) return@runCatching false
            // If another worker committed a non-empty target first, that copy wins and this
            // temporary file is dropped.
            synchronized(preferences) {
                if (target.isFile && target.length() > 0L) {
                    temporary.delete()
                } else {
                    if (target.exists()) target.delete()
                    // When renameTo fails, the content is copied to the target and the temporary
                    // file is then deleted.
                    if (!temporary.renameTo(target)) {
                        temporary.copyTo(target, overwrite = true)
                        temporary.delete()
                    }
                }
            }
            true
        }.getOrDefault(false)

        // Download errors, including the non-2xx check, land here as false through getOrDefault.
        if (!written) {
            temporary.delete()
            return null
        }

        // Record only after the complete temporary file has been committed to the
        // target name. Do not hold the reference-store mutex across network I/O.
        if (!recordReferenceIfCurrent(
                chatId,
                target.name,
                expectedGlobalGeneration,
                expectedChatGeneration
            )
        ) {
            deleteIfUnreferenced(target.name)
            return null
        }
        return Uri.fromFile(target).toString()
    }

    /**
     * Scans every chat's reference set under the lock and deletes the file only when none contains
     * the name.
     */
    private fun deleteIfUnreferenced(fileName: String) {
        synchronized(preferences) {
            val stillReferenced = preferences.all
                .filterKeys { it.startsWith(REFERENCE_PREFIX) }
                .values
                .any { value ->
                    @Suppress("UNCHECKED_CAST")
                    (value as? Set<String>)?.contains(fileName) == true
                }
            if (!stillReferenced) File(archiveDirectory(context), fileName).delete()
        }
    }

    /**
     * The generation check and the write share the lock that clearChat and clearAll take, so a
     * reset cannot fall between them.
     */
    private fun recordReferenceIfCurrent(
        chatId: String,
        fileName: String,
        expectedGlobalGeneration: Long,
        expectedChatGeneration: Long
    ): Boolean {
        synchronized(preferences) {
            if (globalGeneration.get() != expectedGlobalGeneration) return false
            if (chatGeneration(chatId).get() != expectedChatGeneration) return false
            val key = referenceKey(chatId)
            // The stored set is copied into a new mutable set before it is changed.
            val references = preferences
                .getStringSet(key, emptySet())
                .orEmpty()
                .toMutableSet()
            // A name that is already present skips the commit.
            if (references.add(fileName)) {
                preferences.edit().putStringSet(key, references).commit()
            }
            return true
        }
    }

    /**
     * Gathers media_url and image_urls, the two list extras and the two delivery strings;
     * non-string extra values are ignored.
     */
    private fun mediaSources(message: Message): List<String> {
        val propertySources = buildList {
            add(message.media_url)
            addAll(message.image_urls)
        }.mapNotNull { it?.trim()?.takeIf(String::isNotBlank) }

        val extraSources = listOf("photo_media_urls", "photo_display_items").flatMap { key ->
            (message.extra[key] as? List<*>).orEmpty()
                .filterIsInstance<String>()
                .mapNotNull { it.trim().takeIf(String::isNotBlank) }
        }

        // Delivery card images are archived as well.
        val deliverySources = listOf("delivery_image_url", "delivery_preview_image_url")
            .mapNotNull { key -> (message.extra[key] as? String)?.trim()?.takeIf(String::isNotBlank) }

        return propertySources + extraSources + deliverySources
    }

    private fun download(source: String, target: File) {
        // Redirects are followed, and slow connects or reads fail after 15 or 45 seconds.
        val connection = (URL(source).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 45_000
            instanceFollowRedirects = true
            setRequestProperty("Accept", "image/*,audio/*,*/*")
        }
        connection.connect()
        try {
            // A status outside 200..299 throws IllegalStateException, and the caller's runCatching
            // catches it.
            check(connection.responseCode in 200..299)
            connection.inputStream.use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            }
        } finally {
            // The finally block disconnects even when the status check or the copy throws.
            connection.disconnect()
        }
    }

    private fun chatGeneration(chatId: String): AtomicLong {
        // The ConcurrentMap overload of getOrPut returns the instance stored in the map, so all
        // callers share one counter per chat id; counters live only in memory and start at zero.
        return chatGenerations.getOrPut(chatId) { AtomicLong() }
    }

    /**
     * The chat id is hashed, and the prefix lets scans tell reference keys apart.
     */
    private fun referenceKey(chatId: String): String = REFERENCE_PREFIX + sha256(chatId)

    private val chatGenerations = ConcurrentHashMap<String, AtomicLong>()

    companion object {
        private const val PREFERENCES_NAME = "chat_media_archive_refs"
        private const val DIRECTORY_NAME = "chat_media_archive"
        private const val REFERENCE_PREFIX = "chat:"

        /** Returns the app-private archived copy of a source when it exists,
         * otherwise the canonical source.
         */
        fun resolvedSource(context: Context, source: String?): String? {
            // Blank or null sources return null.
            val resolved = source?.let(::canonicalSource)?.takeIf(String::isNotBlank) ?: return null
            val archive = archiveFile(context.applicationContext, resolved)
            // An empty or missing archive file falls back to the canonical source.
            return if (archive.isFile && archive.length() > 0L) Uri.fromFile(archive).toString() else resolved
        }

        private fun archiveDirectory(context: Context): File {
            // noBackupFilesDir keeps the copies out of automatic backups.
            val directory = File(context.noBackupFilesDir, DIRECTORY_NAME)
            directory.mkdirs()
            return directory
        }

        private fun archiveFile(context: Context, source: String): File {
            // The result is a 64-character hex name with a .media suffix.
            return File(archiveDirectory(context), "${sha256(stableSource(source))}.media")
        }

        /** Strips query and fragment from http(s) sources, so they map to one archive entry. */
        private fun stableSource(source: String): String {
            return runCatching {
                val value = canonicalSource(source)
                val uri = URI(value)
                // Other schemes keep their full value, query included.
                if (uri.scheme.equals("http", ignoreCase = true) ||
                    uri.scheme.equals("https", ignoreCase = true)
                ) {
                    // Scheme is lowercased and authority and path are kept, dropping query and
                    // fragment; a path with ?w=1 and with ?w=2 maps to the same string.
                    URI(uri.scheme.lowercase(Locale.ROOT), uri.authority, uri.path, null, null).toString()
                } else value
            }.getOrElse {
                // When URI parsing throws, the text after '#' and then after '?' is cut off
                // directly.
                canonicalSource(source).substringBefore('#').substringBefore('?')
            }
        }

        private fun canonicalSource(source: String): String {
            val value = source.trim()
            val scheme = Uri.parse(value).scheme?.lowercase(Locale.ROOT)
            // Recognized schemes pass through unchanged; anything else goes to
            // AppEnvironment.resolveRemoteUrl, falling back to the trimmed value when that returns
            // null.
            if (scheme != null && scheme in setOf("http", "https", "file", "content", "android.resource")) {
                return value
            }
            return AppEnvironment.resolveRemoteUrl(value) ?: value
        }

        /** The file name is an irreversible fingerprint, not the original URL. */
        private fun sha256(value: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(value.toByteArray(Charsets.UTF_8))
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            return digest.joinToString("") { byte -> "%02x".format(byte) }
        }
    }
}
