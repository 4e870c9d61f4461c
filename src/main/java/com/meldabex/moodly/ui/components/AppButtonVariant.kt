package com.meldabex.moodly.ui.components

/** Button visual variant. */
enum class AppButtonVariant { Primary, Secondary, Text }
