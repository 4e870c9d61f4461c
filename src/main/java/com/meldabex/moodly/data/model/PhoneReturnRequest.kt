/*
 * Return request body; the visit id, viewed keys and unlocked ids have no defaults and must be
 * supplied.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneReturnRequest(
    @SerializedName("phone_visit_id") val phoneVisitId: String,
    @SerializedName("viewed_keys") val viewedKeys: List<String>,
    @SerializedName("unlocked_ids") val unlockedIds: List<String>,
)
