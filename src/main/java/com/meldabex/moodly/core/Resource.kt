/*
 * Wraps an operation's outcome as Success with data, Error with an optional throwable and message,
 * or Loading. The factory functions return the base type, so callers infer Resource<T> rather than
 * a subtype.
 */
package com.meldabex.moodly.core

sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    data class Error(val throwable: Throwable? = null, val message: String? = null) : Resource<Nothing>()
    object Loading : Resource<Nothing>()

    companion object {
        fun <T> success(data: T): Resource<T> = Success(data)
        fun <T> loading(): Resource<T> = Loading
        fun <T> error(throwable: Throwable? = null, message: String? = null): Resource<T> =
            Error(throwable, message)
    }
}
