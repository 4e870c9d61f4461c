/*
 * Names which personal-info field a dialog edits: nickname, status text or gender.
 */
package com.meldabex.moodly.ui.screens

internal enum class PersonalInfoDialogType {
    Nickname,
    StatusText,
    Gender,
}
