/*
 * A picked proof file for a task: its name, raw bytes and MIME type.
 */
package com.meldabex.moodly.ui.screens

internal data class TaskProofSelection(
    val fileName: String,
    val bytes: ByteArray,
    val mimeType: String
)
