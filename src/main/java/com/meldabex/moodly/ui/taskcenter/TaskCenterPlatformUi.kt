/*
 * UI model for one platform option of an activity item, holding both a web link and an app link.
 * Only platform and title are required.
 */
package com.meldabex.moodly.ui.taskcenter

data class TaskCenterPlatformUi(
    val platform: String,
    val title: String,
    val subtitle: String = "",
    val iconUrl: String = "",
    val h5Url: String = "",
    val appUrl: String = "",
    val buttonText: String = "去完成"
)
