/*
 * Declares the WeChat official-account binding operations: reading the binding, getting a QR code
 * and polling its status by activationId, changing the bound character, and unbinding. Binding
 * results are nullable, so a success can hold no binding.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.WeChatMpBinding
import com.meldabex.moodly.data.model.WeChatMpQrCode
import com.meldabex.moodly.data.model.WeChatMpQrCodeStatus

interface WeChatMpRepository {
    suspend fun fetchBinding(): Resource<WeChatMpBinding?>
    /**
     * bindCharacterId defaults to null when the caller does not pick a character.
     */
    suspend fun fetchQrCode(bindCharacterId: String? = null): Resource<WeChatMpQrCode>
    suspend fun fetchQrCodeStatus(activationId: String): Resource<WeChatMpQrCodeStatus>
    suspend fun updateBindingCharacter(characterId: String): Resource<WeChatMpBinding?>
    suspend fun unbind(): Resource<WeChatMpBinding?>
}
