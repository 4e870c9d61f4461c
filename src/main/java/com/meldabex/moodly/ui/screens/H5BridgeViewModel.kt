/*
 * Hilt-injected ViewModel that gives the H5 bridge the stored access token and uploads images
 * through the user repository.
 */
package com.meldabex.moodly.ui.screens

import androidx.lifecycle.ViewModel

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.repository.UserRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class H5BridgeViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val tokenStore: AuthTokenStore,
) : ViewModel() {
    /**
     * Returns an empty string, not null, when no token is stored.
     */
    fun currentAccessToken(): String {
        return tokenStore.getCurrentToken().orEmpty()
    }

    /**
     * Unpacks the selection into the repository call and returns its Resource unchanged; being
     * suspend, it must run in a coroutine.
     */
    suspend fun uploadImage(selection: H5BridgeImageSelection): Resource<String> {
        return userRepository.uploadImage(
            fileName = selection.fileName,
            bytes = selection.bytes,
            mimeType = selection.mimeType,
        )
    }
}
