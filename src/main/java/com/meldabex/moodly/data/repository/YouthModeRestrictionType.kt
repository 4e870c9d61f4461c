/*
 * Names the two reasons a youth mode restriction can apply.
 */
package com.meldabex.moodly.data.repository

enum class YouthModeRestrictionType {
    DailyLimit,
    Curfew
}
