/*
 * Defines the two login sheet stages, declared as PhoneEntry then CodeEntry.
 */
package com.meldabex.moodly.ui.screens

enum class LoginSheetStage {
    PhoneEntry,
    CodeEntry,
}
