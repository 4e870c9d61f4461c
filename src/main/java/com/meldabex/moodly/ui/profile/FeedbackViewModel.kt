/*
 * Sends user feedback through the repository and reports progress as one StateFlow of
 * FeedbackUiState. submit starts a coroutine in viewModelScope, marks the state as submitting,
 * builds the request and then sets either isSubmitted or errorMessage from the repository result.
 * The screen observes uiState and calls consumeSubmitted or consumeError once it has reacted, so
 * each outcome is acted on only once.
 */
package com.meldabex.moodly.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.FeedbackSubmitRequest
import com.meldabex.moodly.data.repository.FeedbackImageAttachment
import com.meldabex.moodly.data.repository.FeedbackRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val feedbackRepository: FeedbackRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    fun submit(
        type: String,
        content: String,
        contact: String?,
        image: FeedbackImageAttachment? = null
    ) {
        // Ignores a new submit while the current state says one is in progress.
        if (_uiState.value.isSubmitting) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null, isSubmitted = false) }
            // Trims the contact and turns blank input into null, e.g. "  " gives null and " 123 "
            // gives "123".
            val safeContact = contact?.trim()?.takeIf { it.isNotBlank() }
            val request = FeedbackSubmitRequest(
                type = type,
                content = content,
                contact = safeContact
            )
            when (val result = feedbackRepository.submitFeedback(request, image)) {
                is Resource.Success -> {
                    _uiState.update { it.copy(isSubmitting = false, isSubmitted = true, errorMessage = null) }
                }
                is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            isSubmitted = false,
                            errorMessage = result.message ?: "提交失败，请稍后重试"
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Resets the success flag after the screen has handled it, so the same success is not handled
     * again.
     */
    fun consumeSubmitted() {
        _uiState.update { it.copy(isSubmitted = false) }
    }

    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }
}
