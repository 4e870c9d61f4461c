package com.meldabex.moodly.data.model

data class MonthlyRealNameAuthReminderConfig(
    val promptId: String,
    val canClose: Boolean = true,
    val title: String = "",
    val desc: String = "",
    val button: String = ""
) {
    /**
     * enabled is always true here, so the converted config always shows the dialog.
     */
    fun asDialogConfig(): ForceRealNameAuthConfig = ForceRealNameAuthConfig(
        enabled = true,
        canClose = canClose,
        title = title,
        desc = desc,
        button = button
    )
}
