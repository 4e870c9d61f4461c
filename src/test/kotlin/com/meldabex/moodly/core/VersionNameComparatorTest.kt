/*
 * Checks that version names compare part by part as integers, so 10 outranks 9, a missing trailing
 * part counts as zero, and isLowerThan is false both for a blank target and for equal versions.
 */
package com.meldabex.moodly.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionNameComparatorTest {
    @Test
    fun partsCompareAsNumbersAndMissingPartsCountAsZero() {
        assertTrue(VersionNameComparator.compare("1.10.0", "1.9.9") > 0)
        assertTrue(VersionNameComparator.compare("1.2.5", "1.2.10") < 0)
        assertEquals(0, VersionNameComparator.compare("1.2", "1.2.0"))
        assertTrue(VersionNameComparator.isLowerThan("1.2.5", "1.3"))
    }

    @Test
    fun nothingIsLowerThanABlankTarget() {
        assertFalse(VersionNameComparator.isLowerThan("0.0.1", ""))
        assertFalse(VersionNameComparator.isLowerThan("1.2.5", "1.2.5"))
    }
}
