/*
 * Return button state: visible by default, with a fixed default label.
 */
package com.meldabex.moodly.data.model

data class PhoneReturnButton(
    val visible: Boolean = true,
    val name: String = "归还手机",
)
