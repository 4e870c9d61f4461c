/*
 * Declares the suspending contract for the moments feature. It covers reading the feed, single
 * moments, character profiles, notifications, unread counts and companions, and writing moments,
 * comments and likes. Every method returns its outcome wrapped in Resource, so callers branch on
 * that result rather than on a return type that differs per call.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterMomentsProfile
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentComment
import com.meldabex.moodly.data.model.MomentCompanion
import com.meldabex.moodly.data.model.MomentFeedResponse
import com.meldabex.moodly.data.model.MomentLikeResponse
import com.meldabex.moodly.data.model.MomentNotificationsResponse
import com.meldabex.moodly.data.model.MomentVisibility

interface MomentsRepository {
    /**
     * A bare call asks for a page size of 20 and passes no beforeId or author, so only callers
     * that page or filter need to supply them.
     */
    suspend fun fetchFeed(
        pageSize: Int = 20,
        beforeId: String? = null,
        author: String? = null,
    ): Resource<MomentFeedResponse>

    suspend fun fetchMomentDetail(momentId: String): Resource<Moment>

    suspend fun fetchCharacterProfile(characterId: String): Resource<CharacterMomentsProfile>

    suspend fun createMoment(
        content: String,
        images: List<String>,
        visibility: MomentVisibility,
        mentionCharacterIds: List<String>,
    ): Resource<Moment>

    suspend fun deleteMoment(momentId: String): Resource<Unit>

    suspend fun requestFeedRefresh(): Resource<Boolean>

    /**
     * replyToCommentId defaults to null, so a plain call supplies no reply target.
     */
    suspend fun createComment(
        momentId: String,
        content: String,
        replyToCommentId: String? = null,
    ): Resource<MomentComment>

    suspend fun deleteComment(
        momentId: String,
        commentId: String,
    ): Resource<Unit>

    /**
     * Takes the wanted state as a flag instead of toggling, so repeating a call with the same
     * value asks for the same state again.
     */
    suspend fun setLiked(
        momentId: String,
        liked: Boolean,
    ): Resource<MomentLikeResponse>

    /**
     * Uses the same page size default of 20 and the same optional beforeId as fetchFeed.
     */
    suspend fun fetchNotifications(
        pageSize: Int = 20,
        beforeId: String? = null,
    ): Resource<MomentNotificationsResponse>

    suspend fun fetchUnreadCount(): Resource<Int>

    /**
     * The ids default to an empty list, so a call with no arguments sends no specific notification
     * ids.
     */
    suspend fun markNotificationsRead(notificationIds: List<String> = emptyList()): Resource<Int>

    suspend fun fetchCompanions(): Resource<List<MomentCompanion>>
}
