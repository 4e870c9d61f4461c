/*
 * Declares a single suspending fetch that yields a message string inside Resource.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource

interface SampleRepository {
    suspend fun fetchMessage(): Resource<String>
}
