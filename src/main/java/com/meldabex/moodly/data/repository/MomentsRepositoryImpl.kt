/*
 * Adapts the moments network service to the repository interface. Each method forwards its
 * arguments to one service call, sometimes wrapping them in a request body or taking a single
 * field from the response, and passes that call through the private request helper. The helper
 * returns the value as a success Resource, or turns any thrown failure into an error Resource
 * instead of letting it propagate. The class holds no state besides the injected service, so its
 * calls need no particular order.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterMomentsProfile
import com.meldabex.moodly.data.model.CreateMomentCommentRequest
import com.meldabex.moodly.data.model.CreateMomentRequest
import com.meldabex.moodly.data.model.MarkNotificationsReadRequest
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentComment
import com.meldabex.moodly.data.model.MomentCompanion
import com.meldabex.moodly.data.model.MomentFeedResponse
import com.meldabex.moodly.data.model.MomentLikeResponse
import com.meldabex.moodly.data.model.MomentNotificationsResponse
import com.meldabex.moodly.data.model.MomentVisibility
import com.meldabex.moodly.data.network.MomentsApiService
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MomentsRepositoryImpl @Inject constructor(
    private val momentsApiService: MomentsApiService
) : MomentsRepository {

    /**
     * Null beforeId and author are passed to the service unchanged; the repository adds no
     * defaults or paging logic of its own.
     */
    override suspend fun fetchFeed(
        pageSize: Int,
        beforeId: String?,
        author: String?
    ): Resource<MomentFeedResponse> = request { momentsApiService.fetchFeed(pageSize, beforeId, author) }

    override suspend fun createMoment(
        content: String,
        images: List<String>,
        visibility: MomentVisibility,
        mentionCharacterIds: List<String>
    ): Resource<Moment> = request {
        momentsApiService.createMoment(
            CreateMomentRequest(content, images, visibility, mentionCharacterIds)
        )
    }

    override suspend fun fetchMomentDetail(momentId: String): Resource<Moment> =
        request { momentsApiService.fetchMomentDetail(momentId) }

    override suspend fun deleteMoment(momentId: String): Resource<Unit> =
        request { momentsApiService.deleteMoment(momentId) }

    /**
     * Picks the endpoint from the flag: true calls likeMoment, false calls unlikeMoment. Both
     * return the same response type, so callers handle either direction the same way.
     */
    override suspend fun setLiked(momentId: String, liked: Boolean): Resource<MomentLikeResponse> = request {
        if (liked) momentsApiService.likeMoment(momentId) else momentsApiService.unlikeMoment(momentId)
    }

    override suspend fun createComment(
        momentId: String,
        content: String,
        replyToCommentId: String?
    ): Resource<MomentComment> = request {
        momentsApiService.createComment(momentId, CreateMomentCommentRequest(content, replyToCommentId))
    }

    override suspend fun deleteComment(momentId: String, commentId: String): Resource<Unit> =
        request { momentsApiService.deleteComment(momentId, commentId) }

    /**
     * Only the items list is kept from the response, so callers get a plain list of companions.
     */
    override suspend fun fetchCompanions(): Resource<List<MomentCompanion>> =
        request { momentsApiService.fetchCompanions().items }

    override suspend fun fetchCharacterProfile(characterId: String): Resource<CharacterMomentsProfile> =
        request { momentsApiService.fetchCharacterProfile(characterId) }

    override suspend fun fetchNotifications(
        pageSize: Int,
        beforeId: String?
    ): Resource<MomentNotificationsResponse> =
        request { momentsApiService.fetchNotifications(pageSize, beforeId) }

    /**
     * The id list is sent in the request body, empty for all; the result is the unread count the service
     * reports after marking, not the number of ids marked.
     */
    override suspend fun markNotificationsRead(notificationIds: List<String>): Resource<Int> = request {
        momentsApiService.markNotificationsRead(MarkNotificationsReadRequest(notificationIds)).unreadCount
    }

    override suspend fun fetchUnreadCount(): Resource<Int> =
        request { momentsApiService.fetchUnreadCount().count }

    /**
     * The success value is the service's enqueued flag, so a success Resource can still carry
     * false.
     */
    override suspend fun requestFeedRefresh(): Resource<Boolean> =
        request { momentsApiService.refreshGeneration().enqueued }

    // Wraps the call's result in a Resource, turning any failure into an error with a user-facing message.
    private inline fun <T> request(block: () -> T): Resource<T> = try {
        // The block runs inside the try, so a failure in the network call or in reading a response
        // field lands in the same catch.
        Resource.success(block())
    } catch (error: Throwable) {
        // The error keeps the original throwable next to the derived message, so callers can
        // inspect either.
        Resource.error(error, error.toUserFacingMessage())
    }
}
