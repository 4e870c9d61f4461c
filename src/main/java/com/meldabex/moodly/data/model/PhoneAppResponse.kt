package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response for a single phone app's data. Every app-specific field is
 * nullable and defaults to null.
 */
data class PhoneAppResponse(
    val key: String = "",
    val title: String = "",
    val badges: PhoneBadges? = null,
    // Diary
    val sections: List<PhoneDiarySection>? = null,
    // Chat
    val conversations: List<PhoneConversation>? = null,
    // Memo
    val items: List<PhoneMemoItem>? = null,
    // Music
    val playlists: List<PhonePlaylist>? = null,
    val comments: List<PhoneMusicComment>? = null,
    @SerializedName("playlog_segments") val playlogSegments: List<PhoneSegment>? = null,
    @SerializedName("listen_together") val listenTogether: PhoneListenTogether? = null,
    // Shop
    val orders: List<PhoneOrder>? = null,
    val addresses: List<PhoneAddress>? = null,
    // Wallet
    val hero: PhoneWalletHero? = null,
    val packets: List<PhonePacket>? = null,
    @SerializedName("ledger_segments") val ledgerSegments: List<PhoneSegment>? = null,
    // Phone
    @SerializedName("call_sections") val callSections: List<PhoneCallSection>? = null,
    // Segment card list
    val segments: List<PhoneSegment>? = null,
)
