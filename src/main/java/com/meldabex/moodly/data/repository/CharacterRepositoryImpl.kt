/*
 * Implements the character repository on top of a remote character service and a local DAO cache,
 * turning every outcome into a Resource success or error with a user-facing message. Server list
 * and detail reads are written through to the cache, and a failed first page or detail read falls
 * back to cached rows. Before anything is cached, cachedChattedPreservingCopy consults the stored
 * entry so a chatted flag already set locally survives a server item that lacks it. Config, draft,
 * review, create, share-card and redeem calls go straight to the service, while update and delete
 * keep the cache in step.
 */
package com.meldabex.moodly.data.repository

import com.google.gson.Gson
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.local.CharacterDao
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.model.CharacterItem
import com.meldabex.moodly.data.model.CharacterShareCard
import com.meldabex.moodly.data.model.CreateCustomCharacterRequest
import com.meldabex.moodly.data.model.CreateCustomCharacterResponse
import com.meldabex.moodly.data.model.CustomRoleConfig
import com.meldabex.moodly.data.model.EditableCharacterDraft
import com.meldabex.moodly.data.model.RedeemCharacterRequest
import com.meldabex.moodly.data.model.RedeemCharacterResponse
import com.meldabex.moodly.data.model.RedeemClickRequest
import com.meldabex.moodly.data.model.UpdateCustomCharacterRequest
import com.meldabex.moodly.data.network.CharacterApiService
import com.meldabex.moodly.data.network.toUserFacingMessage
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance is used; gson is handed to toEntity and toModel to convert between
 * CharacterItem and the cached entity form.
 */
@Singleton
class CharacterRepositoryImpl @Inject constructor(
    private val characterApiService: CharacterApiService,
    private val characterDao: CharacterDao,
    private val gson: Gson
) : CharacterRepository {
    /**
     * Only page 1 may fall back to the cache. For example, if page 1 fails and the cache holds 3
     * rows, the result is a success with those 3. If page 2 fails, the result is an error even
     * when cached rows exist.
     */
    override suspend fun fetchCharacters(page: Int, pageSize: Int): Resource<List<CharacterItem>> {
        return runCatching { characterApiService.fetchCharacters(page = page, pageSize = pageSize).items }
            .mapCatching { characters ->
                val resolvedCharacters = characters.map { cachedChattedPreservingCopy(it) }
                // Because this runs inside mapCatching, a cache write failure also counts as a
                // failure and goes through the same fallback branch as a network error.
                upsertCharacters(resolvedCharacters)
                resolvedCharacters
            }
            .fold(onSuccess = { Resource.success(it) }) { throwable ->
                if (page != 1) {
                    Resource.error(throwable, throwable.toUserFacingMessage())
                } else {
                    // The fallback reads up to pageSize rows through getLatest. An empty list is
                    // treated as having no cache, so the original network error is reported.
                    val cached = characterDao.getLatest(pageSize).map { it.toModel(gson) }
                    if (cached.isNotEmpty()) Resource.success(cached)
                    else Resource.error(throwable, throwable.toUserFacingMessage())
                }
            }
    }

    /**
     * Every item from this endpoint is marked chatted before caching, so getChatted can return it
     * later as an offline fallback for page 1.
     */
    override suspend fun fetchChattedCharacters(page: Int, pageSize: Int): Resource<List<CharacterItem>> {
        return runCatching {
            characterApiService.fetchChattedCharacters(page = page, pageSize = pageSize).items
        }.mapCatching { characters ->
            val markedCharacters = characters.map { it.copy(isChatted = true) }
            upsertCharacters(markedCharacters)
            markedCharacters
        }
            .fold(onSuccess = { Resource.success(it) }) { throwable ->
                if (page != 1) {
                    Resource.error(throwable, throwable.toUserFacingMessage())
                } else {
                    val cached = characterDao.getChatted(pageSize)
                        .map { it.toModel(gson) }
                    if (cached.isNotEmpty()) Resource.success(cached)
                    else Resource.error(throwable, throwable.toUserFacingMessage())
                }
            }
    }

    /**
     * There is no page here, so any failure falls back to the cached row for uid. This includes a
     * failed service call and a failed cache write. An error is reported only when no cached row
     * exists.
     */
    override suspend fun fetchCharacterDetail(uid: String): Resource<CharacterItem> {
        return runCatching {
            val item = characterApiService.fetchCharacterDetail(uid)
            val resolvedItem = cachedChattedPreservingCopy(item)
            upsertCharacter(resolvedItem)
            resolvedItem
        }
            .fold(onSuccess = { Resource.success(it) }) { throwable ->
                val cached = characterDao.getByUid(uid)?.toModel(gson)
                if (cached != null) Resource.success(cached)
                else Resource.error(throwable, throwable.toUserFacingMessage())
            }
    }

    /**
     * Reads only the cache and never calls the service. An empty cache yields a success with an
     * empty list, not an error.
     */
    override suspend fun fetchCachedCharacters(pageSize: Int): Resource<List<CharacterItem>> {
        return try {
            Resource.success(characterDao.getLatest(pageSize).map { it.toModel(gson) })
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun fetchCachedChattedCharacters(pageSize: Int): Resource<List<CharacterItem>> {
        return try {
            Resource.success(characterDao.getChatted(pageSize).map { it.toModel(gson) })
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    /**
     * A missing row is a success holding null, so callers must tell "not cached" apart from a read
     * error.
     */
    override suspend fun fetchCachedCharacterDetail(uid: String): Resource<CharacterItem?> {
        return try {
            Resource.success(characterDao.getByUid(uid)?.toModel(gson))
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    /**
     * Passes straight through to the service with no caching.
     */
    override suspend fun fetchCustomRoleConfig(): Resource<CustomRoleConfig> {
        return runCatching { characterApiService.fetchCustomRoleConfig() }
            .fold(onSuccess = { Resource.success(it) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    override suspend fun fetchEditableCharacterDraft(uid: String): Resource<EditableCharacterDraft> {
        return runCatching { characterApiService.fetchEditableCharacterDraft(uid) }
            .fold(onSuccess = { Resource.success(it) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    /**
     * Whatever the service returns is discarded; only success or failure reaches the caller.
     */
    override suspend fun reviewCustomCharacter(request: CreateCustomCharacterRequest): Resource<Unit> {
        return runCatching { characterApiService.reviewCustomCharacter(request) }
            .fold(onSuccess = { Resource.success(Unit) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    override suspend fun createCustomCharacter(request: CreateCustomCharacterRequest): Resource<CreateCustomCharacterResponse> {
        return runCatching { characterApiService.createCustomCharacter(request) }
            .fold(onSuccess = { Resource.success(it) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    /**
     * The updated item replaces the cached copy, and a chatted flag that was already cached is
     * kept.
     */
    override suspend fun updateCustomCharacter(uid: String, request: UpdateCustomCharacterRequest): Resource<CharacterItem> {
        return runCatching {
            val item = characterApiService.updateCustomCharacter(uid, request)
            val resolvedItem = cachedChattedPreservingCopy(item)
            upsertCharacter(resolvedItem)
            resolvedItem
        }
            .fold(onSuccess = { Resource.success(it) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    /**
     * The cached row is removed only after the service call returns. If the service throws, the
     * local row stays. If the local delete then fails, an error is reported even though the
     * service call succeeded.
     */
    override suspend fun deleteCustomCharacter(uid: String): Resource<Unit> {
        return runCatching {
            characterApiService.deleteCustomCharacter(uid)
            characterDao.deleteByUid(uid)
        }
            .fold(onSuccess = { Resource.success(Unit) }) { throwable ->
                Resource.error(throwable, throwable.toUserFacingMessage())
            }
    }

    override suspend fun fetchShareCard(uid: String): Resource<CharacterShareCard> {
        return runCatching { characterApiService.fetchShareCard(uid) }
            .fold(onSuccess = { Resource.success(it) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    /**
     * Each item is checked against the cache again here, so callers that already resolved their
     * items cost one more lookup per item. The stored result is the same either way.
     */
    private suspend fun upsertCharacters(items: List<CharacterItem>) {
        characterDao.upsertAll(items.map { cachedChattedPreservingCopy(it).toEntity(gson) })
    }

    private suspend fun upsertCharacter(item: CharacterItem) {
        characterDao.upsert(cachedChattedPreservingCopy(item).toEntity(gson))
    }

    // Keeps the chatted flag when the cached entry is already marked as chatted.
    private suspend fun cachedChattedPreservingCopy(item: CharacterItem): CharacterItem {
        val entity = characterDao.getByUid(item.characterUid)
        // Worked cases: a cached row that is chatted plus an incoming item that is not gives a
        // copy marked chatted. An incoming item already chatted, or no cached row, returns the
        // item unchanged. The flag is only ever raised, never cleared.
        return if (entity != null && entity.isChatted && !item.isChatted) item.copy(isChatted = true) else item
    }

    override suspend fun redeemCharacter(redeemCode: String, source: String): Resource<RedeemCharacterResponse> {
        // A fresh eventId is generated on every call. Retrying through this method
        // therefore sends a different id each time.
        return runCatching {
            val request = RedeemCharacterRequest(
                redeemCode = redeemCode,
                source = source,
                eventId = UUID.randomUUID().toString()
            )
            // The response goes back unchanged and nothing is written to the cache.
            characterApiService.redeemCharacter(request)
        }
            .fold(onSuccess = { Resource.success(it) }) { Resource.error(it, it.toUserFacingMessage()) }
    }

    /**
     * Builds a click record with a new random eventId for each call. The service result is
     * discarded and only success or error is reported.
     */
    override suspend fun recordRedeemClick(redeemCode: String): Resource<Unit> {
        return runCatching {
            val request = RedeemClickRequest(
                redeemCode = redeemCode,
                eventId = UUID.randomUUID().toString()
            )
            // The service call's return value is not kept, and failures are reported just as in
            // the other pass-through calls.
            characterApiService.recordRedeemClick(request)
        }
            .fold(onSuccess = { Resource.success(Unit) }) { Resource.error(it, it.toUserFacingMessage()) }
    }
}
