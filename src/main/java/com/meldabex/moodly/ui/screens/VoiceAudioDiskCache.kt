/*
 * Keeps downloaded remote voice audio under the app cache directory, one file per source URL,
 * named by the URL's SHA-256 hash. cachedSource returns an existing file URI, and prefetch
 * downloads on the IO dispatcher. A shared in-flight set makes concurrent prefetches of one URL
 * poll for the first caller's file instead of downloading it twice. After each successful download
 * the directory is trimmed to a byte limit, evicting the least recently modified files first.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.net.Uri

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal object VoiceAudioDiskCache {
    private const val CacheDirName = "chat_voice_audio"
    private const val MaxCacheBytes = 48L * 1024L * 1024L
    /**
     * Holds trimmed URLs that prefetch is currently downloading; access is guarded by
     * synchronizing on the set itself.
     */
    private val inFlight = mutableSetOf<String>()

    fun cachedSource(context: Context, source: String?): String? {
        val remote = source?.trim()?.takeIf(::isRemoteVoiceAudioSource) ?: return null
        val file = cacheFile(context, remote)
        return if (file.isFile && file.length() > 0L) {
            // Touching the timestamp on each hit makes trimCache treat the file as recently used,
            // since eviction sorts by lastModified.
            file.setLastModified(System.currentTimeMillis())
            Uri.fromFile(file).toString()
        } else {
            null
        }
    }

    fun remove(context: Context, source: String?) {
        val remote = source?.trim()?.takeIf(::isRemoteVoiceAudioSource) ?: return
        runCatching { cacheFile(context, remote).delete() }
    }

    suspend fun prefetch(context: Context, source: String): String? = withContext(Dispatchers.IO) {
        val remote = source.trim()
        if (!isRemoteVoiceAudioSource(remote)) return@withContext null
        cachedSource(context, remote)?.let { return@withContext it }
        // A false result means another caller is already downloading this URL. The wait polls 12
        // times at 120 ms intervals, about 1.44 seconds, and then gives up with null.
        if (!markInFlight(remote)) {
            repeat(12) {
                delay(120)
                cachedSource(context, remote)?.let { return@withContext it }
            }
            return@withContext null
        }
        try {
            // The finally block clears the in-flight mark even when download fails, so a later
            // prefetch can try again.
            download(context, remote)
        } finally {
            unmarkInFlight(remote)
        }
    }

    internal fun download(context: Context, source: String): String? {
        val target = cacheFile(context, source)
        // Writing to a .tmp sibling keeps a partial download from showing up under the .audio name
        // that cachedSource checks.
        val temporary = File(target.parentFile, "${target.name}.tmp")
        return runCatching {
            temporary.parentFile?.mkdirs()
            if (temporary.exists()) temporary.delete()
            (URL(source).openConnection() as HttpURLConnection).run {
                connectTimeout = 5_000
                readTimeout = 15_000
                instanceFollowRedirects = true
                doInput = true
                setRequestProperty("Accept", "audio/*,*/*")
                connect()
                try {
                    // This return still runs the finally block and disconnects, and runCatching
                    // turns any thrown error, timeouts included, into null.
                    if (responseCode !in 200..299) return null
                    inputStream.use { input -> temporary.outputStream().use { output -> input.copyTo(output) } }
                    if (temporary.length() <= 0L) {
                        temporary.delete()
                        return null
                    }
                    if (target.exists()) target.delete()
                    if (!temporary.renameTo(target)) {
                        temporary.copyTo(target, overwrite = true)
                        temporary.delete()
                    }
                    trimCache(target.parentFile)
                    Uri.fromFile(target).toString()
                } finally {
                    disconnect()
                }
            }
        }.getOrNull()
    }

    private fun cacheFile(context: Context, source: String): File {
        val directory = File(context.cacheDir, CacheDirName).apply { mkdirs() }
        return File(directory, "${sha256(source)}.audio")
    }

    private fun trimCache(directory: File?) {
        val directoryOrNull = directory ?: return
        val files = directoryOrNull.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".audio") }
            .orEmpty()
        var total = files.sumOf { it.length() }
        if (total <= MaxCacheBytes) return
        // Files are deleted oldest first until the total fits. For example, with 50 MiB cached,
        // removing 2 MiB of the oldest files reaches the 48 MiB limit and stops. A failed delete
        // does not lower the total.
        files.sortedBy { it.lastModified() }.forEach { file ->
            if (total <= MaxCacheBytes) return
            val length = file.length()
            if (file.delete()) total -= length
        }
    }

    internal fun markInFlight(source: String): Boolean = synchronized(inFlight) {
        inFlight.add(source)
    }

    internal fun unmarkInFlight(source: String) {
        synchronized(inFlight) { inFlight.remove(source) }
    }

    /**
     * Each byte becomes two lowercase hex digits, so every cache file name is a 64-character hash
     * plus the extension.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString(separator = "") { byte -> "%02x".format(byte) }
}

/** Only audio fetched over HTTP(S) is cached on disk; local files and data URIs are played as they are. */
internal fun isRemoteVoiceAudioSource(source: String): Boolean =
    source.startsWith("https://", ignoreCase = true) || source.startsWith("http://", ignoreCase = true)
