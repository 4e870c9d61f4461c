package com.meldabex.moodly.data.model

import androidx.annotation.DrawableRes

/** A role offered in youth mode; these are built into the app, so the avatar is a local drawable. */
data class YouthSafeRole(
    val id: String,
    val name: String,
    val description: String,
    @DrawableRes val avatarRes: Int
)
