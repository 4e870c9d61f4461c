package com.meldabex.moodly.ui.moments

/**
 * Interval between detail refreshes while polling, in milliseconds: five seconds.
 */
private const val DETAIL_POLL_INTERVAL_MS = 5_000L

/** 评论输入长度上限。 */
const val MomentCommentMaxLength = 500
