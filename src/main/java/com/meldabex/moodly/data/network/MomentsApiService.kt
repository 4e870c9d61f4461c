/*
 * Declares the Retrofit endpoints under chat/v1/moments for creating, reading and deleting
 * moments, liking them, commenting, loading character profiles and companions, handling
 * notifications and triggering a refresh. Every method is a suspend function that returns a
 * decoded model rather than a Response wrapper. Callers must therefore invoke them from a
 * coroutine, and non-2xx replies or decoding errors arrive as thrown exceptions rather than return
 * values.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.CharacterMomentsProfile
import com.meldabex.moodly.data.model.CreateMomentCommentRequest
import com.meldabex.moodly.data.model.CreateMomentRequest
import com.meldabex.moodly.data.model.MarkNotificationsReadRequest
import com.meldabex.moodly.data.model.MarkNotificationsReadResponse
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentComment
import com.meldabex.moodly.data.model.MomentCompanionsResponse
import com.meldabex.moodly.data.model.MomentFeedResponse
import com.meldabex.moodly.data.model.MomentLikeResponse
import com.meldabex.moodly.data.model.MomentNotificationsResponse
import com.meldabex.moodly.data.model.MomentOkResponse
import com.meldabex.moodly.data.model.MomentRefreshResponse
import com.meldabex.moodly.data.model.MomentUnreadCountResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** 朋友圈 API */
interface MomentsApiService {

    /**
     * The server answers with the created Moment itself rather than a status wrapper.
     */
    @POST("chat/v1/moments")
    suspend fun createMoment(@Body request: CreateMomentRequest): Moment

    /**
     * The feed pages by cursor: pass the id of the oldest moment already shown as before_id to get
     * the next older page. Retrofit drops a null before_id or author from the query, so calling
     * with defaults fetches the first 20 items of the unfiltered feed.
     */
    @GET("chat/v1/moments/feed")
    suspend fun fetchFeed(
        @Query("page_size") pageSize: Int = 20,
        @Query("before_id") beforeId: String? = null,
        @Query("author") author: String? = null
    ): MomentFeedResponse

    @GET("chat/v1/moments/{momentId}")
    suspend fun fetchMomentDetail(@Path("momentId") momentId: String): Moment

    /**
     * Deletion yields only a MomentOkResponse, not the removed moment.
     */
    @DELETE("chat/v1/moments/{momentId}")
    suspend fun deleteMoment(@Path("momentId") momentId: String): MomentOkResponse

    /**
     * Like and unlike share this path and differ only in HTTP method: POST adds the like, DELETE
     * removes it.
     */
    @POST("chat/v1/moments/{momentId}/like")
    suspend fun likeMoment(@Path("momentId") momentId: String): MomentLikeResponse

    @DELETE("chat/v1/moments/{momentId}/like")
    suspend fun unlikeMoment(@Path("momentId") momentId: String): MomentLikeResponse

    @POST("chat/v1/moments/{momentId}/comments")
    suspend fun createComment(
        @Path("momentId") momentId: String,
        @Body request: CreateMomentCommentRequest
    ): MomentComment

    /**
     * The comment is addressed inside its moment, so both ids must match on the server.
     */
    @DELETE("chat/v1/moments/{momentId}/comments/{commentId}")
    suspend fun deleteComment(
        @Path("momentId") momentId: String,
        @Path("commentId") commentId: String
    ): MomentOkResponse

    @GET("chat/v1/moments/characters/{characterId}/profile")
    suspend fun fetchCharacterProfile(@Path("characterId") characterId: String): CharacterMomentsProfile

    /** 朋友圈伙伴角色列表 */
    @GET("chat/v1/moments/companions")
    suspend fun fetchCompanions(): MomentCompanionsResponse

    /**
     * Notifications page like the feed, 20 per page by default, with before_id as the cursor.
     */
    @GET("chat/v1/moments/notifications")
    suspend fun fetchNotifications(
        @Query("page_size") pageSize: Int = 20,
        @Query("before_id") beforeId: String? = null
    ): MomentNotificationsResponse

    @GET("chat/v1/moments/notifications/unread-count")
    suspend fun fetchUnreadCount(): MomentUnreadCountResponse

    @POST("chat/v1/moments/notifications/read")
    suspend fun markNotificationsRead(@Body request: MarkNotificationsReadRequest): MarkNotificationsReadResponse

    /**
     * Sends a bare POST with no body or query parameters.
     */
    @POST("chat/v1/moments/refresh")
    suspend fun refreshGeneration(): MomentRefreshResponse
}
