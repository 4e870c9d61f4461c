/*
 * Contract for authentication: sending and checking phone login codes, WeChat login, logout, and
 * binding a phone number with its own code. Every call suspends and reports its outcome as a
 * Resource.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.AuthSession

interface AuthRepository {
    suspend fun sendCode(phone: String, turnstileToken: String? = null): Resource<String>
    suspend fun login(phone: String, code: String): Resource<AuthSession>
    suspend fun loginWithWechat(code: String): Resource<AuthSession>
    suspend fun logout(): Resource<Unit>
    suspend fun sendPhoneBindingCode(phone: String): Resource<String>
    suspend fun bindPhone(phone: String, code: String): Resource<Unit>
}
