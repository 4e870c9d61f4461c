/*
 * Holds an orb's x, y, diameter and alpha, all zero except alpha 1.
 */
package com.meldabex.moodly.data.model

data class MembershipCenterBackgroundOrb(
    val x: Float = 0f,
    val y: Float = 0f,
    val diameter: Float = 0f,
    val alpha: Float = 1f
)
