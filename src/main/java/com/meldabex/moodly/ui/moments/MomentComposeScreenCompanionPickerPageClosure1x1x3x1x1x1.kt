/*
 * Renders a lazy-list item as a small, medium-weight text header in the primary color at half
 * opacity. The instance itself is the composable item content, so it can be passed wherever an
 * item lambda is expected.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

// Section header in the companion list, showing the group's initial letter.
internal class MomentComposeScreenCompanionPickerPageClosure1x1x3x1x1x1(private val initial: String) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The 14dp top padding is larger than the 6dp bottom padding, which groups the header
        // visually with the rows below it.
        Text(
            text = initial,
            modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
            color = momentTextPrimary.copy(alpha = 0.5f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 14.sp,
        )
    }
}
