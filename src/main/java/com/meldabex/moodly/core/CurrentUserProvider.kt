/*
 * Holds the current user as a single in-memory state flow. Calling update with a user replaces it,
 * and calling it with null clears it. avatarUrl reads the current value synchronously and is null
 * when no user is set.
 */
package com.meldabex.moodly.core

import com.meldabex.moodly.data.model.User
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class CurrentUserProvider @Inject constructor() {

    private val _currentUser = MutableStateFlow<User?>(null)

    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    val avatarUrl: String?
        get() = _currentUser.value?.avatarUrl

    fun update(user: User?) {
        _currentUser.value = user
    }
}
