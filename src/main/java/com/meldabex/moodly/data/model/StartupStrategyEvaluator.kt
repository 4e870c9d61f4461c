/*
 * Decides what to show at startup from a possibly null strategy response and the running app's
 * version name. The response is passed through sanitize(), then gated on its enabled flag and
 * type. Its nullable fields are flattened into a StartupStrategyPresentation with fixed defaults.
 * Update types then compare version names, so the same response can produce a dialog or Skip
 * depending on the installed version.
 */
package com.meldabex.moodly.data.model

import com.meldabex.moodly.core.VersionNameComparator

// 根据 启动 策略 与 当前 版本 决定 启动 时 的 决策 。
object StartupStrategyEvaluator {
    // 策略 为空、未启用 或 为 CLOSE 时 跳过 , 否则 生成 presentation 并 按 类型 决策 。
    fun evaluate(
        strategy: StartupStrategyResponse?,
        currentVersion: String,
    ): StartupStrategyAction {
        // A null response, or a null result from sanitize(), ends evaluation with Skip before any
        // field is read.
        val safeStrategy = strategy?.sanitize() ?: return StartupStrategyAction.Skip
        val type = StartupStrategyType.from(safeStrategy.type)
        // A disabled strategy is skipped whatever its type, so CLOSE and enabled = false behave
        // the same.
        if (!safeStrategy.enabled || type == StartupStrategyType.CLOSE) {
            return StartupStrategyAction.Skip
        }

        // Absent strings become empty and ext becomes an empty map. canClose defaults to true when
        // missing, but force is true only when it is explicitly true.
        val presentation = StartupStrategyPresentation(
            type = type,
            title = safeStrategy.title.orEmpty(),
            content = safeStrategy.content.orEmpty(),
            minSupportedVersion = safeStrategy.minSupportedVersion.orEmpty(),
            latestVersion = safeStrategy.latestVersion.orEmpty(),
            webUrl = safeStrategy.webUrl.orEmpty(),
            jumpUrl = safeStrategy.jumpUrl.orEmpty(),
            confirmText = safeStrategy.confirmText.orEmpty(),
            cancelText = safeStrategy.cancelText.orEmpty(),
            canClose = safeStrategy.canClose ?: true,
            force = safeStrategy.force == true,
            platform = safeStrategy.platform.orEmpty(),
            remark = safeStrategy.remark.orEmpty(),
            ext = safeStrategy.ext ?: emptyMap(),
        )

        return when (type) {
            StartupStrategyType.FORCE_UPDATE -> {
                // 当前 版本 低于 最低 支持 版本 时 强制 更新 。
                if (VersionNameComparator.isLowerThan(currentVersion, presentation.minSupportedVersion)) {
                    StartupStrategyAction.ShowForceUpdate(presentation)
                } else {
                    StartupStrategyAction.Skip
                }
            }

            StartupStrategyType.OPTIONAL_UPDATE -> {
                // 当前 版本 低于 最新 版本 时 提示 更新 。
                if (VersionNameComparator.isLowerThan(currentVersion, presentation.latestVersion)) {
                    StartupStrategyAction.ShowOptionalUpdate(presentation)
                } else {
                    StartupStrategyAction.Skip
                }
            }

            // Migration ignores currentVersion and is shown whenever the strategy is enabled.
            StartupStrategyType.MIGRATION_WEB -> StartupStrategyAction.ShowMigrationWeb(presentation)
            // Already returned earlier; this branch only keeps the when exhaustive over the enum.
            StartupStrategyType.CLOSE -> StartupStrategyAction.Skip
        }
    }
}
