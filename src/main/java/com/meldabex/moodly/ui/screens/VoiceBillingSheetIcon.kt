/*
 * Enumerates five icon identifiers for the voice billing sheet.
 */
package com.meldabex.moodly.ui.screens

internal enum class VoiceBillingSheetIcon {
    Ticket,
    TicketOff,
    Crown,
    Clock,
    AlertCircle,
}
