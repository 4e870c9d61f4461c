/*
 * Turns a picked content Uri into a PreparedCloneUploadSource held wholly in memory. It either
 * reads the file unchanged or copies a video's first audio track into an MPEG-4 audio file. Both
 * paths fall back to the base name voice-source and throw IOException when the input cannot be
 * read. The copy path writes through a cache temp file that is deleted on every exit.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Reads the picked file as it is. A missing name becomes "voice-source".
 */
internal fun readUriForUpload(
    context: Context,
    uri: Uri,
    originalFileName: String?,
    normalizedMimeType: String,
    sourceType: String,
): PreparedCloneUploadSource {
    // A null stream from the resolver becomes the IOException, and the whole file is read into one
    // array.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IOException("无法读取所选文件")
    return PreparedCloneUploadSource(
        fileName = originalFileName?.trim()?.takeIf { it.isNotBlank() } ?: "voice-source",
        mimeType = normalizedMimeType,
        bytes = bytes,
        sourceType = sourceType,
    )
}

/**
 * Copies the first audio track of a video into an .m4a file without re-encoding, so only the
 * voice is uploaded. Throws when the video has no audio track.
 */
internal fun extractVideoAudioForUpload(
    context: Context,
    uri: Uri,
    originalFileName: String?,
): PreparedCloneUploadSource {
    // The temp file is made before the extractor opens, so the outer finally deletes it even when
    // no audio track is found.
    val output = File.createTempFile("voice-clone-", ".m4a", context.cacheDir)
    val extractor = MediaExtractor()
    try {
        extractor.setDataSource(context, uri, null)
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME).orEmpty().startsWith("audio/")
        } ?: throw IOException("视频中没有声音")
        extractor.selectTrack(track)
        val muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            val outTrack = muxer.addTrack(extractor.getTrackFormat(track))
            muxer.start()
            val buffer = ByteBuffer.allocate(1 shl 20)
            val info = MediaCodec.BufferInfo()
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(outTrack, buffer, info)
                extractor.advance()
            }
            muxer.stop()
        } finally {
            muxer.release()
        }
        // For example, 'clip.mp4' gives 'clip.m4a', 'voice' gives 'voice.m4a' because
        // substringBeforeLast keeps a name with no dot whole, and a blank name gives
        // 'voice-source.m4a'.
        val baseName = originalFileName?.trim()?.takeIf { it.isNotBlank() }?.substringBeforeLast('.') ?: "voice-source"
        // sourceType stays video even though the bytes are audio/mp4. The bytes are read here,
        // before the finally deletes the file.
        return PreparedCloneUploadSource("$baseName.m4a", "audio/mp4", output.readBytes(), "video")
    } finally {
        extractor.release()
        output.delete()
    }
}
