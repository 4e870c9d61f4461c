/*
 * Fixed youth-mode limits: curfew start and end hours plus a daily usage cap in seconds.
 */
@file:JvmName("YouthModeStoreKt")

package com.meldabex.moodly.data.repository

const val CURFEW_END_HOUR: Int = 6
const val CURFEW_START_HOUR: Int = 22

/** 默认每日使用限额（秒）：40 分钟 */
val DAILY_USAGE_LIMIT_SECONDS: Int
    get() = 2400
