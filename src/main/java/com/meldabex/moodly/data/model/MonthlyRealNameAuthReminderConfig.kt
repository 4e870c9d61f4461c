package com.meldabex.moodly.data.model

data class MonthlyRealNameAuthReminderConfig(
    val promptId: String,
    val canClose: Boolean = true,
    val title: String = "",
    val desc: String = "",
    val button: String = ""
) {
    /**
     * Visible is always true here, so the converted config always shows the dialog.
     */
    fun asDialogConfig(): ForceRealNameAuthConfig = ForceRealNameAuthConfig(
        visible = true,
        canClose = canClose,
        title = title,
        desc = desc,
        button = button
    )
}
