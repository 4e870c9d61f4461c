/*
 * Names the two login stages: phone number entry and code entry.
 */
package com.meldabex.moodly.ui.screens

internal enum class LoginFlowStage {
    PhoneEntry,
    CodeEntry,
}
