/*
 * Turns the user-account API into Resource results. Each API call sits in a catch-all, so a thrown
 * error becomes an error Resource with a user-facing message instead of escaping to the caller.
 * Endpoints judge failure in one of three ways: a code field that must be 0 together with non-null
 * data, a boolean success flag, or only a thrown exception. Calls that return or change the
 * profile also write the User into AuthTokenStore's cached user, which a non-forced profile fetch
 * returns without a network call.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.GuardianBinding
import com.meldabex.moodly.data.model.InviteCodeRedeemRequest
import com.meldabex.moodly.data.model.InviteCodeRedeemResponse
import com.meldabex.moodly.data.model.SubmitRealNameAuthRequest
import com.meldabex.moodly.data.model.UpdateMinorModeRequest
import com.meldabex.moodly.data.model.UpdateProfileRequest
import com.meldabex.moodly.data.model.UpsertGuardianBindingRequest
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.network.ApiServiceException
import com.meldabex.moodly.data.network.parseApiServiceError
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage
import com.meldabex.moodly.data.network.UserApiService

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * As an injected singleton, every caller shares the same service and token store, and through them
 * the same cached User.
 */
@Singleton
class UserRepositoryImpl @Inject constructor(
    private val userApiService: UserApiService,
    private val tokenStore: AuthTokenStore,
) : UserRepository {
    override suspend fun fetchInviteCodeLink(): Resource<String> {
        return try {
            val response = userApiService.fetchInviteCodeLink()
            val data = response.data
            // Success needs both code 0 and non-null data. Otherwise the server's msg becomes the
            // exception text, and toUserFacingErrorMessage gets msg with a fixed fallback to pick
            // the text shown.
            if (response.code == 0 && data != null) {
                Resource.success(data.link)
            } else {
                Resource.error(
                    IllegalStateException(response.msg),
                    toUserFacingErrorMessage(response.msg, "邀请码加载失败，请稍后重试"),
                )
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun redeemInviteCode(code: String): Resource<InviteCodeRedeemResponse> {
        return try {
            val response = userApiService.redeemInviteCode(InviteCodeRedeemRequest(code = code))
            // This is the same rule written as a chain. takeIf drops the data unless code is 0, so
            // a non-zero code and null data both fall through to the error branch.
            response.data
                ?.takeIf { response.code == 0 }
                ?.let { Resource.success(it) }
                ?: Resource.error(
                    IllegalStateException(response.msg),
                    toUserFacingErrorMessage(response.msg, "邀请码填写失败，请稍后重试"),
                )
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun fetchProfile(forceRefresh: Boolean): Resource<User> {
        // Cache-first: if a cached user exists it is returned at once. Passing true skips the
        // cache, asks the server, and overwrites the cache with the result.
        if (!forceRefresh) {
            tokenStore.readCachedUser()?.let { return Resource.success(it) }
        }
        return try {
            val user = userApiService.fetchProfile()
            // The cache is written before success is returned, so a later non-forced fetchProfile
            // returns this same user.
            tokenStore.saveCachedUser(user)
            Resource.success(user)
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun updateProfile(request: UpdateProfileRequest): Resource<User> {
        return try {
            val response = userApiService.updateProfile(request)
            // The server's returned user replaces the cache rather than merging the request into
            // it, so fields the server adjusted are kept.
            tokenStore.saveCachedUser(response.user)
            Resource.success(response.user)
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun submitRealNameAuth(
        request: SubmitRealNameAuthRequest,
    ): Resource<User> {
        return try {
            val response = userApiService.submitRealNameAuth(request)
            tokenStore.saveCachedUser(response.user)
            Resource.success(response.user)
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun recordMonthlyRealNameAuthReminderShown(): Resource<Unit> {
        return try {
            val response = userApiService.recordMonthlyRealNameAuthReminderShown()
            // Both checks must pass. A null data or a success flag of false or null counts as
            // failure even when code is 0.
            if (
                response.code == 0 &&
                response.data?.success == true
            ) {
                Resource.success(Unit)
            } else {
                Resource.error(
                    IllegalStateException(response.msg),
                    toUserFacingErrorMessage(response.msg, "实名认证提醒状态记录失败"),
                )
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun updateMinorMode(isMinor: Boolean): Resource<Unit> {
        return try {
            val response = userApiService.updateMinorMode(
                UpdateMinorModeRequest(isMinor = isMinor),
            )
            // This return exits from inside the try, so this failure is built directly and never
            // goes through the catch block below.
            if (!response.success) {
                return Resource.error(
                    IllegalStateException("青少年模式状态保存失败"),
                    "青少年模式状态保存失败，请稍后重试",
                )
            }

            // Only the isMinor field of the cached user is patched, with no refetch. If nothing is
            // cached, nothing is written, and the next non-forced profile fetch goes to the
            // server.
            tokenStore.readCachedUser()?.let { cachedUser ->
                tokenStore.saveCachedUser(cachedUser.copy(isMinor = isMinor))
            }
            Resource.success(Unit)
        } catch (throwable: Throwable) {
            // If parseApiServiceError finds a structured error in the throwable, it is rewrapped
            // as ApiServiceException with that code and message and the original kept as its
            // cause. Otherwise the throwable is used unchanged.
            val normalized = throwable.parseApiServiceError()
                ?.let { ApiServiceException(it.code, it.message, throwable) }
                ?: throwable
            val message = (normalized as? ApiServiceException)?.let {
                // Only the ADULT_VERIFICATION_REQUIRED code gets this fixed text. Other service
                // errors and plain throwables both fall back to toUserFacingMessage with the same
                // default string.
                if (it.code == "ADULT_VERIFICATION_REQUIRED") {
                    "当前账号受未成年人保护，暂时无法关闭青少年模式，成年后将自动解除限制。"
                } else {
                    normalized.toUserFacingMessage("青少年模式关闭失败，请稍后重试")
                }
            } ?: normalized.toUserFacingMessage("青少年模式关闭失败，请稍后重试")
            Resource.error(normalized, message)
        }
    }

    override suspend fun fetchGuardianBinding(): Resource<GuardianBinding?> {
        return try {
            // A null guardian is passed on as a successful result, not treated as an error.
            Resource.success(userApiService.fetchGuardianBinding().guardian)
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun upsertGuardianBinding(
        request: UpsertGuardianBindingRequest,
    ): Resource<GuardianBinding?> {
        return try {
            val response = userApiService.upsertGuardianBinding(request)
            // Only the success flag is checked here. The guardian returned with it may still be
            // null.
            if (response.success) {
                Resource.success(response.guardian)
            } else {
                Resource.error(
                    IllegalStateException("监护人联系方式保存失败"),
                    "保存失败，请稍后重试",
                )
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun deleteAccount(): Resource<Unit> {
        return try {
            val response = userApiService.deleteAccount()
            // The boolean success flag decides the outcome; no code or data field is read.
            if (response.success) {
                Resource.success(Unit)
            } else {
                Resource.error(
                    IllegalStateException("账号注销未完成"),
                    "注销失败，请稍后重试",
                )
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun uploadImage(
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
    ): Resource<String> {
        return try {
            // toMediaType throws on a malformed mimeType string, and the catch below turns that
            // into an error Resource too.
            val body = bytes.toRequestBody(mimeType.toMediaType())
            // The bytes go out as a multipart form field named "file", with fileName as its
            // filename. The result is the url from the upload response.
            val part = MultipartBody.Part.createFormData("file", fileName, body)
            Resource.success(userApiService.uploadImage(part).url)
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }
}
