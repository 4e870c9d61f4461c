/*
 * Carries a task id, title, optional platform and candy reward for one proof target.
 */
package com.meldabex.moodly.ui.taskcenter

data class TaskCenterProofTarget(
    val taskId: String,
    val title: String,
    val platform: String? = null,
    val rewardCandy: Int = 0
)
