/*
 * Holds one task-center record's display strings; all fields except title default to empty.
 */
package com.meldabex.moodly.ui.taskcenter

data class TaskCenterRecordUi(
    val title: String,
    val subtitle: String = "",
    val status: String = "",
    val time: String = "",
    val proofUrl: String = ""
)
