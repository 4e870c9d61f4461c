/*
 * Enumerates two text field variants, Phone and CodeBox, in declaration order.
 */
package com.meldabex.moodly.ui.components

enum class AppTextFieldVariant { Phone, CodeBox }
