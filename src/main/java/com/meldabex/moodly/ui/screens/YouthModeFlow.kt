/*
 * Lists youth-mode flow steps for management, passcodes and guardian contact.
 */
package com.meldabex.moodly.ui.screens

internal enum class YouthModeFlow {
  Management,
  SetPasscode,
  ConfirmPasscode,
  GuardianContact,
  VerifyGuardianPasscode,
  ExitPasscode,
}
