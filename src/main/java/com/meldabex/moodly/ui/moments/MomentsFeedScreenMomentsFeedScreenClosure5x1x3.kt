/*
 * Draws the moments feed body inside a BoxScope and picks one of three layouts from the current
 * uiState on each recomposition: a centred spinner during the first load, an empty view once
 * loading has finished with no moments, and otherwise a lazy list of moments. Each row is drawn by
 * a per-item closure that receives the moments list, the navigation callbacks, the view model and
 * the viewer and action MutableStates, so a row can write to that shared state.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

internal class MomentsFeedScreenMomentsFeedScreenClosure5x1x3(
    private val onOpenCompose: () -> Unit,
    private val listState: LazyListState,
    private val uiState: State<MomentsFeedUiState>,
    private val onOpenCharacterMoments: (String) -> Unit,
    private val viewModel: MomentsFeedViewModel,
    private val onOpenMomentDetail: (String) -> Unit,
    private val viewerImages: MutableState<List<String>?>,
    private val viewerIndex: MutableState<Int>,
    private val momentForActions: MutableState<Moment?>,
) : @Composable (BoxScope) -> Unit {

    @Composable
    override fun invoke(p1: BoxScope) {
        // The full-screen spinner appears only before the first completed load; once hasLoaded is
        // true, a later reload keeps the list or empty view on screen.
        if (uiState.value.isLoading && !uiState.value.hasLoaded) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = momentTextPrimary.copy(alpha = 0.3f),
                    strokeWidth = 2.dp,
                )
            }
        } else if (uiState.value.hasLoaded && uiState.value.moments.isEmpty()) {
            // This needs hasLoaded, so in the default state, where isLoading and hasLoaded are
            // both false, neither branch matches and the else branch draws a list with no items.
            MomentsFeedEmpty(
                featureUnavailable = uiState.value.featureUnavailable,
                onOpenCompose = onOpenCompose,
            )
        } else {
            // The 140 dp bottom padding lets the last row scroll clear of that much space at the
            // bottom of the viewport.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 20.dp,
                    end = 16.dp,
                    bottom = 140.dp,
                ),
            ) {
                // Reading the list once means the key, contentType and row closures all index the
                // same snapshot.
                val moments = uiState.value.moments
                // Items are keyed by moment id so list state survives reloads
                val keyOf: (Int, Any?) -> Any = { _, moment -> (moment as Moment).momentId }
                items(
                    count = moments.size,
                    key = MomentsFeedScreenMomentsFeedScreenInvokeLambdaLambdaInlinedItemsIndexedDefaultClosure5x1x3x9x8x1(
                        keyOf,
                        moments,
                    ),
                    contentType = MomentsFeedScreenMomentsFeedScreenInvokeLambdaLambdaInlinedItemsIndexedDefaultClosure5x1x3x9x8x2(
                        moments,
                    ),
                ) { index ->
                    MomentsFeedScreenMomentsFeedScreenInvokeLambdaLambdaInlinedItemsIndexedDefaultClosure5x1x3x9x8x3(
                        moments,
                        onOpenCharacterMoments,
                        viewModel,
                        onOpenMomentDetail,
                        viewerImages,
                        viewerIndex,
                        momentForActions,
                    )(this, index)
                }

                // The footer spinner is appended after the last moment only while isLoadingMore is
                // true, so it vanishes on the first recomposition after the flag clears.
                if (uiState.value.isLoadingMore) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 18.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = momentTextPrimary.copy(alpha = 0.3f),
                                strokeWidth = 2.dp,
                            )
                        }
                    }
                }
            }
        }
    }
}
