/*
 * Plain enum with no fields, so only the names and their declaration order tell the three sources
 * apart.
 */
package com.meldabex.moodly.core.content

/** Where checked text comes from: the user's input, a character's output, or a custom role's persona. */
enum class SensitiveContentScope {
    INPUT,
    OUTPUT,
    PERSONA
}
