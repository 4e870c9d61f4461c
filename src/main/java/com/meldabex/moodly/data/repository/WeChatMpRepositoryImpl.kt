/*
 * Converts each WeChat MP API call into a Resource in one shared pattern. A response code of 0
 * gives success with the payload. Any other code gives an error whose message comes from the
 * server's msg. An exception from the call gives an error carrying both the throwable and a
 * user-facing message. The binding methods accept a null payload on success, while the QR code and
 * status methods also require non-null data. The class keeps no state beyond the injected API
 * service.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.UpdateWeChatMpBindingRequest
import com.meldabex.moodly.data.model.WeChatMpBinding
import com.meldabex.moodly.data.model.WeChatMpQrCode
import com.meldabex.moodly.data.model.WeChatMpQrCodeStatus
import com.meldabex.moodly.data.network.WeChatMpApiService
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WeChatMpRepositoryImpl @Inject constructor(
    private val api: WeChatMpApiService
) : WeChatMpRepository {

    override suspend fun fetchBinding(): Resource<WeChatMpBinding?> {
        return try {
            val response = api.fetchBinding()
            // Code 0 is success even when data is null, so callers may get a successful result
            // with no binding.
            if (response.code == 0) Resource.success(response.data)
            else Resource.error(message = response.msg.toUserFacingErrorMessage())
        } catch (t: Throwable) {
            // Catching here means no exception from the call escapes the method; the caller always
            // gets a Resource.
            Resource.error(throwable = t, message = t.toUserFacingMessage())
        }
    }

    /**
     * The characterId is sent in the request body as given; the method itself does no validation.
     */
    override suspend fun updateBindingCharacter(characterId: String): Resource<WeChatMpBinding?> {
        return try {
            // The id goes into the request body as bindCharacterId.
            val response = api.updateBindingCharacter(UpdateWeChatMpBindingRequest(bindCharacterId = characterId))
            if (response.code == 0) Resource.success(response.data)
            else Resource.error(message = response.msg.toUserFacingErrorMessage())
        } catch (t: Throwable) {
            Resource.error(throwable = t, message = t.toUserFacingMessage())
        }
    }

    override suspend fun unbind(): Resource<WeChatMpBinding?> {
        return try {
            val response = api.unbind()
            if (response.code == 0) Resource.success(response.data)
            else Resource.error(message = response.msg.toUserFacingErrorMessage())
        } catch (t: Throwable) {
            Resource.error(throwable = t, message = t.toUserFacingMessage())
        }
    }

    /**
     * A null bindCharacterId is forwarded to the API unchanged.
     */
    override suspend fun fetchQrCode(bindCharacterId: String?): Resource<WeChatMpQrCode> {
        return try {
            val response = api.fetchQrCode(bindCharacterId = bindCharacterId)
            // Code 0 with null data falls into the error branch, so success always carries a QR
            // code.
            if (response.code == 0 && response.data != null) {
                Resource.success(response.data)
            } else {
                // Only the QR methods pass a fallback text to toUserFacingErrorMessage; the
                // binding methods pass none.
                Resource.error(message = response.msg.toUserFacingErrorMessage(fallback = "加载二维码失败，请稍后重试"))
            }
        } catch (t: Throwable) {
            Resource.error(throwable = t, message = t.toUserFacingMessage())
        }
    }

    override suspend fun fetchQrCodeStatus(activationId: String): Resource<WeChatMpQrCodeStatus> {
        return try {
            val response = api.fetchQrCodeStatus(activationId = activationId)
            // The same non-null check as fetchQrCode applies, so a successful status result is
            // never empty.
            if (response.code == 0 && response.data != null) {
                Resource.success(response.data)
            } else {
                Resource.error(message = response.msg.toUserFacingErrorMessage(fallback = "查询微信绑定状态失败，请稍后重试"))
            }
        } catch (t: Throwable) {
            Resource.error(throwable = t, message = t.toUserFacingMessage())
        }
    }
}
