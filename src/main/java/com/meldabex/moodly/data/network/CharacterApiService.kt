/*
 * Retrofit endpoints for browsing characters and managing user-made ones. Listing calls page with
 * page and page_size, starting from page 1 with 20 items. Detail, edit draft, update and delete
 * all address one character by uid. The custom-character flow fetches its config, can submit a
 * draft for review, then creates it. Review and create send the same request type.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.CharacterItem
import com.meldabex.moodly.data.model.CharacterListResponse
import com.meldabex.moodly.data.model.CharacterShareCard
import com.meldabex.moodly.data.model.CreateCustomCharacterRequest
import com.meldabex.moodly.data.model.CreateCustomCharacterResponse
import com.meldabex.moodly.data.model.CustomRoleConfig
import com.meldabex.moodly.data.model.EditableCharacterDraft
import com.meldabex.moodly.data.model.EmptyJsonRequest
import com.meldabex.moodly.data.model.RedeemCharacterRequest
import com.meldabex.moodly.data.model.RedeemCharacterResponse
import com.meldabex.moodly.data.model.RedeemClickRequest
import com.meldabex.moodly.data.model.RedeemClickResponse
import com.meldabex.moodly.data.model.ReviewCustomCharacterResponse
import com.meldabex.moodly.data.model.SuccessResponse
import com.meldabex.moodly.data.model.UpdateCustomCharacterRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CharacterApiService {
    /**
     * When category is null, Retrofit leaves the query parameter out, so all categories are
     * listed.
     */
    @GET("chat/v1/characters")
    suspend fun fetchCharacters(
        @Query("category") category: String? = null,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): CharacterListResponse

    /**
     * Lists only characters the user has chatted with, using the same paging defaults as
     * fetchCharacters.
     */
    @GET("chat/v1/characters/chatted")
    suspend fun fetchChattedCharacters(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): CharacterListResponse

    /**
     * Shares its URL with updateCustomCharacter (PUT) and deleteCustomCharacter (DELETE); only the
     * HTTP verb tells them apart.
     */
    @GET("chat/v1/characters/{uid}")
    suspend fun fetchCharacterDetail(
        @Path("uid") uid: String,
    ): CharacterItem

    /**
     * Returns the editable fields for a character, as opposed to the display view from
     * fetchCharacterDetail.
     */
    @GET("chat/v1/characters/{uid}/edit-draft")
    suspend fun fetchEditableCharacterDraft(
        @Path("uid") uid: String,
    ): EditableCharacterDraft

    @POST("chat/v1/characters/redeem")
    suspend fun redeemCharacter(@Body request: RedeemCharacterRequest): RedeemCharacterResponse

    /**
     * Records a click on a redeem code separately from redeemCharacter, which performs the
     * redemption itself.
     */
    @POST("chat/v1/character-codes/redeem-click")
    suspend fun recordRedeemClick(@Body request: RedeemClickRequest): RedeemClickResponse

    @GET("chat/v1/characters/custom/config")
    suspend fun fetchCustomRoleConfig(): CustomRoleConfig

    /**
     * Sends the same body that createCustomCharacter takes, so a draft can be checked before it is
     * created.
     */
    @POST("chat/v1/characters/custom/review")
    suspend fun reviewCustomCharacter(@Body request: CreateCustomCharacterRequest): ReviewCustomCharacterResponse

    @POST("chat/v1/characters/custom")
    suspend fun createCustomCharacter(@Body request: CreateCustomCharacterRequest): CreateCustomCharacterResponse

    /**
     * Returns the updated character, so callers can refresh their state without refetching the
     * detail.
     */
    @PUT("chat/v1/characters/{uid}")
    suspend fun updateCustomCharacter(
        @Path("uid") uid: String,
        @Body request: UpdateCustomCharacterRequest,
    ): CharacterItem

    @DELETE("chat/v1/characters/{uid}")
    suspend fun deleteCustomCharacter(
        @Path("uid") uid: String,
    ): SuccessResponse

    /**
     * Uses the singular "character" path. It posts an empty JSON body by default so the request
     * always has a body, and AuthTokenInterceptor then gives it a Content-Type. It gets the 30 s
     * non-GET timeout.
     */
    @POST("chat/v1/character/{uid}/share-card")
    suspend fun fetchShareCard(
        @Path("uid") uid: String,
        @Body request: EmptyJsonRequest = EmptyJsonRequest(),
    ): CharacterShareCard
}
