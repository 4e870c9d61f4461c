/*
 * Models a real-name verification state with its raw value and Chinese UI labels, and from() folds
 * loosely worded server strings into the four states.
 */
package com.meldabex.moodly.data.model

enum class RealNameAuthStatus(val value: String) {
    Unverified("unverified"),
    Pending("pending"),
    Verified("verified"),
    Rejected("rejected");

    val displayText: String
        get() = when (this) {
            Unverified -> "未认证"
            Pending -> "审核中"
            Verified -> "已认证"
            Rejected -> "认证失败"
        }

    val profileEntryText: String
        get() = when (this) {
            Unverified -> "去认证"
            Pending -> "审核中"
            Verified -> "已认证"
            Rejected -> "重新认证"
        }

    /**
     * Unverified and Rejected both let the user submit again, matching their entry texts.
     */
    val needsSubmission: Boolean
        get() = this == Unverified || this == Rejected

    companion object {
        /**
         * Null, padding and case are normalized first, so " Approved " yields Verified, and any
         * unknown or null value falls back to Unverified.
         */
        fun from(rawValue: String?): RealNameAuthStatus {
            return when (rawValue.orEmpty().trim().lowercase()) {
                "verified", "success", "approved", "passed" -> Verified
                "pending", "review", "in_review", "submitted", "reviewing" -> Pending
                "rejected", "failed", "denied", "failure" -> Rejected
                else -> Unverified
            }
        }
    }
}
