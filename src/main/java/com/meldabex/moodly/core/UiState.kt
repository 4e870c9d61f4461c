/*
 * Models screen state as loading, success with data, or error, and maps each Resource case onto
 * its matching state.
 */
package com.meldabex.moodly.core

/**
 * UI 状态封装。
 */
sealed interface UiState<out T> {
    object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val throwable: Throwable? = null, val message: String? = null) : UiState<Nothing>
}

/**
 * Error keeps both the throwable and the message.
 */
fun <T> Resource<out T>.toUiState(): UiState<T> = when (this) {
    is Resource.Success -> UiState.Success(data)
    is Resource.Error -> UiState.Error(throwable, message)
    is Resource.Loading -> UiState.Loading
}
