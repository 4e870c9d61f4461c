/*
 * Gives subclass ViewModels a helper that wraps a suspending block in a cold Flow of Resource
 * states: loading, then success carrying the block's result.
 */
package com.meldabex.moodly.ui.base

import androidx.lifecycle.ViewModel
import com.meldabex.moodly.core.Resource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

abstract class BaseViewModel : ViewModel() {
    
    protected fun <T> resourceFlow( 
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: suspend () -> T
    ): Flow<Resource<T>> = flow { 
        emit(Resource.loading()) 
        val result = block()
        emit(Resource.success(result))
    }.catch { 
        emit(Resource.error(it)) 
    }.flowOn(dispatcher)
}
