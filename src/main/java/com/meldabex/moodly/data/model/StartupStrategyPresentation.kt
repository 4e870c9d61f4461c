/*
 * Holds one startup strategy's display fields and derives button labels, substituting fixed
 * fallback text whenever the supplied confirm or cancel text is blank.
 */
package com.meldabex.moodly.data.model

data class StartupStrategyPresentation(
    val type: StartupStrategyType,
    val title: String,
    val content: String,
    val minSupportedVersion: String,
    val latestVersion: String,
    val webUrl: String,
    val jumpUrl: String,
    val confirmText: String,
    val cancelText: String,
    val canClose: Boolean,
    val force: Boolean,
    val platform: String,
    val remark: String,
    val ext: Map<String, Any?>
) {
    val effectiveConfirmText: String
        get() = confirmText.ifBlank {
            // A blank confirm text falls back by type: MIGRATION_WEB gets its own label, and every
            // other type shares the update label.
            when (type) {
                StartupStrategyType.MIGRATION_WEB -> "查看详情"
                else -> "立即更新"
            }
        }

    val effectiveCancelText: String
        get() = cancelText.ifBlank { "稍后再说" }
}
