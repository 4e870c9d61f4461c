/*
 * Pages the compose flow can show: editor, mention picker and visibility screens.
 */
package com.meldabex.moodly.ui.moments

internal enum class ComposePage { Editor, MentionPicker, Visibility, VisibilityPicker }
