/*
 * Declares the suspend operations on the signed-in user's account: profile, guardian binding,
 * invite code, real-name authentication, image upload, profile and minor-mode updates, and account
 * deletion. Each returns a Resource, so callers read success or error from the value instead of
 * catching exceptions.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.GuardianBinding
import com.meldabex.moodly.data.model.InviteCodeRedeemResponse
import com.meldabex.moodly.data.model.SubmitRealNameAuthRequest
import com.meldabex.moodly.data.model.UpdateProfileRequest
import com.meldabex.moodly.data.model.UpsertGuardianBindingRequest
import com.meldabex.moodly.data.model.User

interface UserRepository {
    suspend fun fetchProfile(forceRefresh: Boolean = false): Resource<User>
    /**
     * The payload type is nullable, so a successful result can carry no binding at all.
     */
    suspend fun fetchGuardianBinding(): Resource<GuardianBinding?>
    suspend fun upsertGuardianBinding(request: UpsertGuardianBindingRequest): Resource<GuardianBinding?>
    suspend fun fetchInviteCodeLink(): Resource<String>
    suspend fun redeemInviteCode(code: String): Resource<InviteCodeRedeemResponse>
    suspend fun submitRealNameAuth(request: SubmitRealNameAuthRequest): Resource<User>
    suspend fun uploadImage(fileName: String, bytes: ByteArray, mimeType: String): Resource<String>
    /**
     * This default body does no work and returns success, so an implementation that does not
     * override it reports the reminder as recorded.
     */
    suspend fun recordMonthlyRealNameAuthReminderShown() = Resource.success(Unit)
    suspend fun updateProfile(request: UpdateProfileRequest): Resource<User>
    suspend fun updateMinorMode(isMinor: Boolean): Resource<Unit>
    suspend fun deleteAccount(): Resource<Unit>
}
