/*
 * Retrofit endpoints for the signed-in user's account. They cover reading and updating the
 * profile, submitting real-name verification and recording the monthly reminder, and reading and
 * writing the guardian binding. They also cover updating minor mode, the invite-code link and
 * redemption, uploading an image and deleting the account. Only the invite-code and reminder calls
 * return ApiResponse wrappers. The others return their own response types directly, so callers
 * unwrap the two groups differently.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.DeleteAccountResponse
import com.meldabex.moodly.data.model.GuardianBindingResponse
import com.meldabex.moodly.data.model.InviteCodeLinkResponse
import com.meldabex.moodly.data.model.InviteCodeRedeemRequest
import com.meldabex.moodly.data.model.InviteCodeRedeemResponse
import com.meldabex.moodly.data.model.MonthlyRealNameAuthReminderShownResponse
import com.meldabex.moodly.data.model.SubmitRealNameAuthRequest
import com.meldabex.moodly.data.model.UpdateMinorModeRequest
import com.meldabex.moodly.data.model.UpdateMinorModeResponse
import com.meldabex.moodly.data.model.UpdateProfileRequest
import com.meldabex.moodly.data.model.UpdateProfileResponse
import com.meldabex.moodly.data.model.UploadImageResponse
import com.meldabex.moodly.data.model.UpsertGuardianBindingRequest
import com.meldabex.moodly.data.model.User
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

interface UserApiService {
    @GET("v1/user/profile")
    suspend fun fetchProfile(): User

    @GET("v1/user/guardian")
    suspend fun fetchGuardianBinding(): GuardianBindingResponse

    @GET("v1/invite-code/link")
    suspend fun fetchInviteCodeLink(): ApiResponse<InviteCodeLinkResponse>

    @POST("v1/invite-code/redeem")
    suspend fun redeemInviteCode(
        @Body request: InviteCodeRedeemRequest
    ): ApiResponse<InviteCodeRedeemResponse>

    @PUT("v1/user/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): UpdateProfileResponse

    /**
     * Real-name submission reuses UpdateProfileResponse, the same result type as a profile update.
     */
    @POST("v1/user/real-name-auth/submit")
    suspend fun submitRealNameAuth(@Body request: SubmitRealNameAuthRequest): UpdateProfileResponse

    @POST("v1/user/real-name-auth/monthly-reminder/shown")
    suspend fun recordMonthlyRealNameAuthReminderShown(): ApiResponse<MonthlyRealNameAuthReminderShownResponse>

    /**
     * Writes the binding with PUT and gets back the same GuardianBindingResponse shape as the GET
     * above, so one parser handles both.
     */
    @PUT("v1/user/guardian")
    suspend fun upsertGuardianBinding(@Body request: UpsertGuardianBindingRequest): GuardianBindingResponse

    @PUT("v1/user/minor-mode")
    suspend fun updateMinorMode(@Body request: UpdateMinorModeRequest): UpdateMinorModeResponse

    /**
     * The image travels as a single multipart part, and the caller fixes its field name and
     * filename when building it.
     */
    @Multipart
    @POST("v1/upload/image")
    suspend fun uploadImage(@Part file: MultipartBody.Part): UploadImageResponse

    @DELETE("v1/user/account")
    suspend fun deleteAccount(): DeleteAccountResponse
}
