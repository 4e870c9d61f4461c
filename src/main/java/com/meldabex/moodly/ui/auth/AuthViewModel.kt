package com.meldabex.moodly.ui.auth

/**
 * Number of digits a login code is expected to have.
 */
const val LOGIN_CODE_LENGTH = 6
