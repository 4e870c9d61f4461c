/*
 * Fetches a per-user copy configuration, caches it, and sends impression or click events for it.
 * refresh sets owner and must run for the signed-in user before record sends anything. Both
 * methods do nothing further unless the token store reports privacy accepted. The owner, recorded
 * and pending fields are shared between the two methods and are reset whenever the signed-in user
 * differs from owner.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.InnerOSCopyConfig
import com.meldabex.moodly.data.model.InnerOSCopyEvent
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.network.InnerOSCopyApiService
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.Retrofit

class InnerOSCopyController @Inject constructor(
    retrofit: Retrofit,
    private val users: CurrentUserProvider,
    private val tokens: AuthTokenStore,
) {
    private val api = retrofit.create(InnerOSCopyApiService::class.java)
    private val _config = MutableStateFlow<InnerOSCopyConfig?>(null)
    val config: StateFlow<InnerOSCopyConfig?> = _config.asStateFlow()
    val currentUser: StateFlow<User?> = users.currentUser
    private var owner: String? = null
    private val recorded = mutableSetOf<String>()
    private val pending = mutableSetOf<String>()

    /**
     * A null userId always gives false; otherwise the id must equal the owner set by the last
     * refresh.
     */
    fun belongsTo(userId: String?): Boolean = userId != null && owner == userId && tokens.currentPrivacyAccepted

    suspend fun refresh() {
        val userId = users.currentUser.value?.uid
        // A different signed-in user invalidates everything cached for the previous one.
        if (owner != userId) {
            owner = userId
            _config.value = null
            recorded.clear()
            pending.clear()
        }
        // Signed out or privacy not accepted: the config is cleared and no request is made.
        if (userId == null || !tokens.currentPrivacyAccepted) {
            _config.value = null
            return
        }
        try {
            val response = api.fetch()
            // Drop the result if the user changed while the request was in flight.
            if (users.currentUser.value?.uid != userId) return
            // Only kept when code is 0, the payload's user_id matches and isValid passes; for
            // example, code 0 with another user's id yields null.
            val accepted = response.data
                ?.takeIf { response.code == 0 && it.user_id == userId }
                ?.config
                ?.takeIf(InnerOSCopyConfig::isValid)
            _config.value = accepted
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // A failed fetch clears the config only if the same user is still signed in.
            if (users.currentUser.value?.uid == userId) _config.value = null
        }
    }

    suspend fun record(config: InnerOSCopyConfig, chatId: String?, messageId: String?, type: String) {
        val uid = users.currentUser.value?.uid ?: return
        if (owner != uid || !tokens.currentPrivacyAccepted || type !in setOf("impression", "click")) return
        // Each event is sent at most once per user, copy variant, message and type.
        val identity = "$uid:${config.variant_key}:${config.copy_revision}:$messageId:$type"
        // pending.add returns false for an event already in flight, so a concurrent duplicate call
        // returns early.
        if (identity in recorded || !pending.add(identity)) return
        try {
            val response = api.record(
                InnerOSCopyEvent(
                    config,
                    messageId,
                    chatId,
                    type
                )
            )
            // If refresh switched owner during the request, the event is not marked as recorded.
            if (response.code == 0 && owner == uid) recorded += identity
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
        } finally {
            // Removed in every outcome, so an event that failed or was not acknowledged can be
            // sent again later.
            pending -= identity
        }
    }
}
