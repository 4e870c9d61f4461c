/*
 * Holds app-wide streams of refresh signals, so one part of the chat UI can ask others to refresh
 * a chat's details, the chat list or the role list, or to reload the list. Each request is a
 * fire-and-forget tryEmit with no replay, so only subscribers already collecting at that moment
 * get the signal.
 */
package com.meldabex.moodly.ui.chat

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class ChatRefreshCoordinator @Inject constructor() {
    /**
     * Carries the chat id to refresh. The buffer of 8 lets tryEmit go through without suspending
     * while subscribers lag; once it is full, tryEmit returns false and the request is silently
     * lost.
     */
    private val _detailRefreshRequests = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val detailRefreshRequests: SharedFlow<String> = _detailRefreshRequests.asSharedFlow()

    private val _listRefreshRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val listRefreshRequests: SharedFlow<Unit> = _listRefreshRequests.asSharedFlow()

    private val _listReloadRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val listReloadRequests: SharedFlow<Unit> = _listReloadRequests.asSharedFlow()

    private val _roleListRefreshRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val roleListRefreshRequests: SharedFlow<Unit> = _roleListRefreshRequests.asSharedFlow()

    fun requestDetailRefresh(chatId: String) {
        _detailRefreshRequests.tryEmit(chatId)
    }

    fun requestListRefresh() {
        _listRefreshRequests.tryEmit(Unit)
    }

    fun requestListReload() {
        _listReloadRequests.tryEmit(Unit)
    }

    fun requestRoleListRefresh() {
        _roleListRefreshRequests.tryEmit(Unit)
    }
}
