/*
 * Bridges a PixelCopy callback to a suspended coroutine, resuming it with the copied bitmap, or
 * with null on failure.
 */
package com.meldabex.moodly.ui.screens

import android.graphics.Bitmap
import android.view.PixelCopy

import kotlinx.coroutines.CancellableContinuation

internal class RoleListScreenCaptureShareCardBitmapClosure2x1x1(
    private val cancellable: CancellableContinuation<Bitmap?>,
    private val bitmap: Bitmap,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(i: Int) {
        // Skips any continuation that was already cancelled or resumed.
        if (cancellable.isActive) {
            cancellable.resumeWith(Result.success(if (i == PixelCopy.SUCCESS) bitmap else null))
        }
    }
}
