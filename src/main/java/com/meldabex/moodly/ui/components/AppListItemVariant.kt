package com.meldabex.moodly.ui.components

/** List item visual variant. */
enum class AppListItemVariant { Message, Role, Setting }
