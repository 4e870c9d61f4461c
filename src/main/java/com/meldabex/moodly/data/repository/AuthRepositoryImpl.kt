/*
 * Performs phone-code, phone-binding and WeChat authentication against the remote auth service and
 * reports each outcome as a Resource. Every method runs its work inside try/catch and funnels any
 * Throwable through the same conversion: errors that parseApiServiceError recognizes become an
 * ApiServiceException with the parsed code and message, others pass through, and both get a
 * user-facing message. Successful logins store the token pair, then the cached user, then send an
 * attribution report before building the session. Logout makes no network call and instead clears
 * the token store, the live stream connection and every local chat cache in a fixed order.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.ChatDao
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao
import com.meldabex.moodly.data.local.MessageDao
import com.meldabex.moodly.data.model.AuthSession
import com.meldabex.moodly.data.model.AuthToken
import com.meldabex.moodly.data.model.BindPhoneRequest
import com.meldabex.moodly.data.model.LoginRequest
import com.meldabex.moodly.data.model.SendCodeRequest
import com.meldabex.moodly.data.model.WechatLoginRequest
import com.meldabex.moodly.data.network.ApiServiceException
import com.meldabex.moodly.data.network.AuthApiService
import com.meldabex.moodly.data.network.parseApiServiceError
import com.meldabex.moodly.data.network.toUserFacingMessage
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.data.stream.ReliableMessageDelivery
import com.meldabex.moodly.integration.attribution.AttributionReporter

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The last two collaborators default to null, and logout skips their reset steps when they are
 * absent.
 */
@Singleton
class AuthRepositoryImpl
    @Inject
    constructor(
        private val authApiService: AuthApiService,
        private val tokenStore: AuthTokenStore,
        private val chatDao: ChatDao,
        private val messageDao: MessageDao,
        private val chatSettingsSnapshotDao: ChatSettingsSnapshotDao,
        private val webSocketManager: GlobalWebSocketManager,
        private val attributionReporter: AttributionReporter,
        private val chatMediaArchiveStore: ChatMediaArchiveStore? = null,
        private val reliableDelivery: ReliableMessageDelivery? = null
    ) : AuthRepository {
        override suspend fun sendCode(
            phone: String,
            turnstileToken: String?
        ): Resource<String> {
            return try {
                // The turnstile token is forwarded unchanged, including when it is null.
                val response = authApiService.sendCode(SendCodeRequest(phone, turnstileToken))
                Resource.success(response.message)
            } catch (error: Throwable) {
                // A null result means the error was not recognized as an API error, so the
                // original throwable is reported unchanged.
                val parsed = error.parseApiServiceError()
                val wrapped =
                    if (parsed != null) {
                        // The original error is kept as the cause so its stack trace survives the
                        // rewrap.
                        ApiServiceException(parsed.code, parsed.message, error)
                    } else {
                        error
                    }
                Resource.error(
                    wrapped,
                    wrapped.toUserFacingMessage()
                )
            }
        }

        override suspend fun sendPhoneBindingCode(phone: String): Resource<String> {
            return try {
                // Unlike sendCode, this request is built from the phone number alone, with no
                // turnstile token.
                val response = authApiService.sendPhoneBindingCode(SendCodeRequest(phone))
                Resource.success(response.message)
            } catch (error: Throwable) {
                val parsed = error.parseApiServiceError()
                val wrapped =
                    if (parsed != null) {
                        ApiServiceException(parsed.code, parsed.message, error)
                    } else {
                        error
                    }
                Resource.error(
                    wrapped,
                    wrapped.toUserFacingMessage()
                )
            }
        }

        override suspend fun login(
            phone: String,
            code: String
        ): Resource<AuthSession> {
            return try {
                val response = authApiService.login(LoginRequest(phone, code))
                val token =
                    AuthToken(
                        token = response.token,
                        refreshToken = response.refresh_token
                    )
                // Tokens are persisted before the user is cached and attribution is reported. If
                // either later step throws, an error Resource is returned, but the saved tokens
                // are not rolled back.
                tokenStore.saveAuth(
                    token = token.token,
                    refreshToken = token.refreshToken,
                    notifySessionChanged = false
                )
                tokenStore.saveCachedUser(response.user)
                // The second argument tags the sign-in channel: "phone" here and "wechat" in
                // loginWithWechat.
                attributionReporter.reportRegist(response.user, "phone")
                Resource.success(AuthSession(token, response.user))
            } catch (error: Throwable) {
                val parsed = error.parseApiServiceError()
                val wrapped =
                    if (parsed != null) {
                        ApiServiceException(parsed.code, parsed.message, error)
                    } else {
                        error
                    }
                Resource.error(
                    wrapped,
                    wrapped.toUserFacingMessage()
                )
            }
        }

        override suspend fun bindPhone(
            phone: String,
            code: String
        ): Resource<Unit> {
            return try {
                // The response is ignored, and success only means the call did not throw. Neither
                // the stored tokens nor the cached user are changed.
                authApiService.bindPhone(BindPhoneRequest(phone, code))
                Resource.success(Unit)
            } catch (error: Throwable) {
                val parsed = error.parseApiServiceError()
                val wrapped =
                    if (parsed != null) {
                        ApiServiceException(parsed.code, parsed.message, error)
                    } else {
                        error
                    }
                Resource.error(
                    wrapped,
                    wrapped.toUserFacingMessage()
                )
            }
        }

        override suspend fun loginWithWechat(code: String): Resource<AuthSession> {
            return try {
                // This follows the same save, cache and report sequence as login, but it starts
                // from a single authorization code instead of a phone number and code.
                val response = authApiService.wechatLogin(WechatLoginRequest(code))
                val token =
                    AuthToken(
                        token = response.token,
                        refreshToken = response.refresh_token
                    )
                tokenStore.saveAuth(
                    token = token.token,
                    refreshToken = token.refreshToken,
                    notifySessionChanged = false
                )
                tokenStore.saveCachedUser(response.user)
                attributionReporter.reportRegist(response.user, "wechat")
                Resource.success(AuthSession(token, response.user))
            } catch (error: Throwable) {
                val parsed = error.parseApiServiceError()
                val wrapped =
                    if (parsed != null) {
                        ApiServiceException(parsed.code, parsed.message, error)
                    } else {
                        error
                    }
                Resource.error(
                    wrapped,
                    wrapped.toUserFacingMessage()
                )
            }
        }

        override suspend fun logout(): Resource<Unit> {
            return try {
                // Credentials are cleared first, so a later failure still leaves the session
                // signed out even though some caches may remain.
                tokenStore.clear()
                // The socket is disconnected before the local stores are wiped. Each step runs in
                // sequence, and an exception stops the remaining clears.
                webSocketManager.disconnect()
                // This is skipped when no ReliableMessageDelivery was injected.
                reliableDelivery?.resetLocalSync()
                // The in-memory first-screen message cache is process-wide state reached through
                // its object, so it must be emptied here alongside the database tables.
                com.meldabex.moodly.data.repository.ChatFirstScreenMessageMemoryCache.clearAll()
                chatDao.clearAll()
                messageDao.clearAll()
                // This is skipped when no media archive store was injected.
                chatMediaArchiveStore?.clearAll()
                chatSettingsSnapshotDao.clearAll()
                Resource.success(Unit)
            } catch (error: Throwable) {
                // The same conversion as the network methods applies, although failures here come
                // from the local clear steps.
                val parsed = error.parseApiServiceError()
                val wrapped =
                    if (parsed != null) {
                        ApiServiceException(parsed.code, parsed.message, error)
                    } else {
                        error
                    }
                Resource.error(
                    wrapped,
                    wrapped.toUserFacingMessage()
                )
            }
        }
    }
