/*
 * Contract for character data. Cached reads answer from local storage, while network reads take a
 * page number and page size. Other calls redeem codes, manage custom characters (config, create,
 * review, update, editable draft, delete) and fetch share cards. Results are wrapped in Resource.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterItem
import com.meldabex.moodly.data.model.CharacterShareCard
import com.meldabex.moodly.data.model.CreateCustomCharacterRequest
import com.meldabex.moodly.data.model.CreateCustomCharacterResponse
import com.meldabex.moodly.data.model.CustomRoleConfig
import com.meldabex.moodly.data.model.EditableCharacterDraft
import com.meldabex.moodly.data.model.RedeemCharacterResponse
import com.meldabex.moodly.data.model.UpdateCustomCharacterRequest

interface CharacterRepository {
    /**
     * The fetchCached variants take only a page size, which defaults to 20, with no page number.
     */
    suspend fun fetchCachedCharacters(pageSize: Int = 20): Resource<List<CharacterItem>>
    suspend fun fetchCachedChattedCharacters(pageSize: Int = 20): Resource<List<CharacterItem>>
    /**
     * The cached detail is nullable because the character may not be stored locally, while
     * fetchCharacterDetail yields a non-null CharacterItem on success.
     */
    suspend fun fetchCachedCharacterDetail(uid: String): Resource<CharacterItem?>
    suspend fun fetchCharacters(page: Int = 1, pageSize: Int = 20): Resource<List<CharacterItem>>
    suspend fun fetchChattedCharacters(page: Int = 1, pageSize: Int = 20): Resource<List<CharacterItem>>
    suspend fun fetchCharacterDetail(uid: String): Resource<CharacterItem>
    /**
     * source defaults to profile when the caller does not say where the redeem came from.
     */
    suspend fun redeemCharacter(redeemCode: String, source: String = "profile"): Resource<RedeemCharacterResponse>
    suspend fun fetchCustomRoleConfig(): Resource<CustomRoleConfig>
    suspend fun createCustomCharacter(request: CreateCustomCharacterRequest): Resource<CreateCustomCharacterResponse>
    suspend fun updateCustomCharacter(uid: String, request: UpdateCustomCharacterRequest): Resource<CharacterItem>
    suspend fun fetchEditableCharacterDraft(uid: String): Resource<EditableCharacterDraft>
    suspend fun deleteCustomCharacter(uid: String): Resource<Unit>
    suspend fun reviewCustomCharacter(request: CreateCustomCharacterRequest): Resource<Unit>
    suspend fun fetchShareCard(uid: String): Resource<CharacterShareCard>
    /**
     * The default body does nothing and reports success, so an implementation that does not
     * override it treats recording a redeem click as a no-op.
     */
    suspend fun recordRedeemClick(redeemCode: String): Resource<Unit> = Resource.success(Unit)
}
