/*
 * Activity config whose fields all default, so Gson-style no-argument construction works, with two
 * derived fallback properties.
 */
package com.meldabex.moodly.data.model

data class AppActivityConfig(
    val id: String = "",
    val name: String? = null,
    val enabled: Boolean = false,
    val scene: String = "",
    val platform: String = "",
    val appChannel: String? = null,
    val minVersion: String? = null,
    val maxVersion: String? = null,
    val priority: Int? = null,
    val title: String = "",
    val subtitle: String? = null,
    val content: String? = null,
    val imageUrl: String? = null,
    val webUrl: String = "",
    val jumpUrl: String? = null,
    val confirmText: String? = null,
    val cancelText: String? = null,
    val canClose: Boolean? = null,
    val remark: String? = null,
    val ext: Map<String, Any>? = null
) {
    /**
     * Trimmed subtitle if non-blank, else trimmed content; subtitle "  " and content " Hi " give
     * "Hi", both null give "".
     */
    val effectiveSubtitle: String
        get() = subtitle?.trim()?.ifBlank { null } ?: content?.trim().orEmpty()

    /**
     * Non-blank trimmed jumpUrl, else trimmed webUrl; never null, possibly empty.
     */
    val targetUrl: String
        get() = jumpUrl?.trim()?.ifBlank { null } ?: webUrl.trim()
}
