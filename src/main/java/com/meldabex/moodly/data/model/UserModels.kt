/*
 * Extension helpers that read and update a User. They derive the real-name auth status and copy
 * the user with a new Moly balance or new VIP fields. They also merge masked auth details from the
 * nested object and the flat fields, and mask raw names and ID numbers for display.
 */
package com.meldabex.moodly.data.model

fun User.realNameAuthStatusValue(): RealNameAuthStatus = RealNameAuthStatus.from(realNameAuthStatus)

/**
 * Defers entirely to the needsSubmission flag of the status parsed from the raw realNameAuthStatus
 * string.
 */
fun User.needsRealNameAuthSubmission(): Boolean {
    val status = realNameAuthStatusValue()
    return status.needsSubmission
}

// Gson may leave non-null fields as null, so required fields are normalised before copying.
fun User.copyWithMolyBalance(balance: Int): User {
    return copy(
        uid = uid ?: "",
        phone = phone ?: "",
        gender = gender ?: "",
        nickname = nickname ?: "",
        avatarUrl = avatarUrl ?: "",
        molyBalance = balance,
    )
}

/**
 * All four VIP fields are replaced together, so passing null for expiry, plan or tier clears any
 * earlier value.
 */
fun User.copyWithVipState(
    isVip: Boolean,
    vipExpireAt: String?,
    vipPlanId: String?,
    vipTier: String?,
): User {
    return copy(
        uid = uid ?: "",
        phone = phone ?: "",
        gender = gender ?: "",
        nickname = nickname ?: "",
        avatarUrl = avatarUrl ?: "",
        isVip = isVip,
        vipExpireAt = vipExpireAt,
        vipPlanId = vipPlanId,
        vipTier = vipTier,
    )
}

/**
 * Each field prefers the nested realNameAuthInfo value and falls back to the flat field, and blank
 * strings count as missing. For example, a blank nested maskedName with maskedRealName "A***"
 * yields "A***". Null is returned only when all three fields come out empty.
 */
fun User.resolvedRealNameAuthInfo(): RealNameAuthInfo? {
    val maskedName = realNameAuthInfo?.maskedName?.takeIf { it.isNotBlank() }
        ?: maskedRealName?.takeIf { it.isNotBlank() }
    val maskedIdCard = realNameAuthInfo?.maskedIdCard?.takeIf { it.isNotBlank() }
        ?: maskedIdCard?.takeIf { it.isNotBlank() }
    val rejectReason = realNameAuthInfo?.rejectReason?.takeIf { it.isNotBlank() }
        ?: realNameAuthRejectReason?.takeIf { it.isNotBlank() }
    if (maskedName == null && maskedIdCard == null && rejectReason == null) return null
    return RealNameAuthInfo(
        maskedName = maskedName,
        maskedIdCard = maskedIdCard,
        rejectReason = rejectReason,
    )
}

/**
 * The first character is kept and one star replaces each remaining one, so "Anna" becomes "A***".
 * A one-character name gets four stars appended, giving "X****".
 */
fun maskRealName(rawValue: String): String {
    val value = rawValue.trim()
    if (value.isEmpty()) return ""
    val chars = value.toList()
    if (chars.size <= 1) return "$value****"
    return buildString {
        append(chars.first())
        repeat(chars.size - 1) { append('*') }
    }
}

/**
 * Keeps the first 3 and last 4 characters. "12345678" becomes "123****5678", because the single
 * hidden middle character is widened to four stars. Values of 1 to 6 characters become just
 * "****".
 */
fun maskIdCard(rawValue: String): String {
    val value = rawValue.trim()
    if (value.length < 7) return if (value.isEmpty()) "" else "****"
    val prefix = value.take(3)
    val suffix = value.takeLast(4)
    // Enforces at least four stars, so a 7-character value (middle 0) still shows "****" in the
    // middle and the output is longer than the input.
    val middle = (value.length - prefix.length - suffix.length).coerceAtLeast(4)
    return prefix + "*".repeat(middle) + suffix
}
