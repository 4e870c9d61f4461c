/*
 * Gson-mapped user profile whose optional fields carry defaults or nulls, so a partial JSON object
 * still maps. Several properties accept more than one JSON key, which lets differently named
 * server payloads fill the same field.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * When a property lists alternate names, Gson accepts any of them when reading, but writes only
 * the primary name when serializing.
 */
data class User(
    @SerializedName(value = "uid", alternate = ["id"])
    val uid: String,
    val phone: String = "",
    val gender: String = "unknown",
    val nickname: String = "",
    @SerializedName("avatar_url")
    val avatarUrl: String = "",
    @SerializedName(value = "invite_code", alternate = ["invitation_code", "redeem_code"])
    val inviteCode: String? = null,
    @SerializedName("status_text")
    val statusText: String? = null,
    @SerializedName("is_vip")
    val isVip: Boolean = false,
    @SerializedName("vip_expire_at")
    val vipExpireAt: String? = null,
    @SerializedName("vip_plan_id")
    val vipPlanId: String? = null,
    @SerializedName("vip_tier")
    val vipTier: String? = null,
    @SerializedName("moly_balance")
    val molyBalance: Int = 0,
    @SerializedName("persona_text")
    val personaText: String? = null,
    @SerializedName("is_minor")
    val isMinor: Boolean? = null,
    @SerializedName("age_status")
    val ageStatus: String? = null,
    @SerializedName("youth_mode_required")
    val youthModeRequired: Boolean? = null,
    @SerializedName(value = "real_name_auth_status", alternate = ["realNameAuthStatus", "identity_auth_status"])
    val realNameAuthStatus: String? = null,
    @SerializedName(value = "real_name_auth_info", alternate = ["realNameAuthInfo", "auth_info"])
    val realNameAuthInfo: RealNameAuthInfo? = null,
    @SerializedName(value = "real_name_auth_reject_reason", alternate = ["realNameAuthRejectReason", "reject_reason"])
    val realNameAuthRejectReason: String? = null,
    @SerializedName(value = "masked_real_name", alternate = ["real_name_masked", "maskedName"])
    val maskedRealName: String? = null,
    @SerializedName(value = "masked_id_card", alternate = ["id_card_masked", "maskedIdCard"])
    val maskedIdCard: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
) {
    // Computed alias of uid with no backing field, so Gson neither reads nor writes it as a
    // separate key.
    val id: String
        get() = uid
}
