/*
 * Declares an empty class with no members, fields or behavior.
 */
package com.meldabex.moodly.data.stream

class ExternalSyntheticBackportWithForwarding0
