package com.meldabex.moodly.data.model

// 启动 策略 评估后 的 决策 
sealed class StartupStrategyAction {
    // 跳过 决策 
    data object Skip : StartupStrategyAction()
    // 展示 可选 更新 决策 
    data class ShowOptionalUpdate(val presentation: StartupStrategyPresentation) : StartupStrategyAction()
    // 展示 强制 更新 决策 
    data class ShowForceUpdate(val presentation: StartupStrategyPresentation) : StartupStrategyAction()
    // 展示 迁移 网页 决策 
    data class ShowMigrationWeb(val presentation: StartupStrategyPresentation) : StartupStrategyAction()
}
