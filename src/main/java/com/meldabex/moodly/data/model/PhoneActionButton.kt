/*
 * An action button that is hidden by default and whose action may be null.
 */
package com.meldabex.moodly.data.model

data class PhoneActionButton(
    val visible: Boolean = false,
    val text: String = "",
    val action: String? = null
)
