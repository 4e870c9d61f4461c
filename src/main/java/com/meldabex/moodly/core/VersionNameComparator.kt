/*
 * Turns version strings into lists of integers and compares them position by position; isLowerThan
 * is built on compare.
 */
package com.meldabex.moodly.core

/**
 * Compares dotted version names part by part as numbers, so "1.10.0" is newer than "1.9.9".
 * Missing parts count as 0 ("1.2" equals "1.2.0"); a part's non-digit tail is ignored ("2-beta"
 * counts as 2).
 */
object VersionNameComparator {
    fun compare(left: String, right: String): Int {
        val leftParts = parts(left)
        val rightParts = parts(right)
        // Runs to the longer length so missing parts count as 0; for example, "1.2" against
        // "1.2.1" compares 0 with 1 at the third part and returns a negative value.
        for (index in 0 until maxOf(leftParts.size, rightParts.size)) {
            val result = leftParts.getOrElse(index) { 0 }.compareTo(rightParts.getOrElse(index) { 0 })
            if (result != 0) return result
        }
        return 0
    }

    /** A blank target gives false: with no target version set, nothing is lower than it. */
    fun isLowerThan(current: String, target: String): Boolean {
        if (target.isBlank()) return false
        return compare(current, target) < 0
    }

    /**
     * A part with no leading digit ("beta", or the empty part in "1..2") becomes 0, and so does a
     * digit run too large for Int.
     */
    private fun parts(version: String): List<Int> =
        version.trim().split('.').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
}
