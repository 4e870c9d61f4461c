package com.meldabex.moodly.data.model

/**
 * 刷新动态的响应:
 * - ok: 请求是否成功
 * - enqueued: 是否已入队生成
 */
data class MomentRefreshResponse(
    val ok: Boolean = false,
    val enqueued: Boolean = false
)
