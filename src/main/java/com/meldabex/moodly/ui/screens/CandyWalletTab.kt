/*
 * Lists the three tabs that a candy wallet screen can select.
 */
package com.meldabex.moodly.ui.screens

enum class CandyWalletTab {
    Recharge,
    VoiceCall,
    VoiceCard
}
