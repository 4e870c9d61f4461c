/*
 * Holds one membership benefit's title, description and icon resource, and whether it is marked
 * Pro-only, which defaults to false.
 */
package com.meldabex.moodly.ui.screens

internal data class MembershipBenefitDisplay(
    val title: String,
    val desc: String,
    val iconRes: Int,
    val proOnly: Boolean = false,
)
