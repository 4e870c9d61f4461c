/*
 * Carries an optional phone and email for a guardian binding; each defaults to null.
 */
package com.meldabex.moodly.data.model

data class UpsertGuardianBindingRequest(
    val phone: String? = null,
    val email: String? = null
)
