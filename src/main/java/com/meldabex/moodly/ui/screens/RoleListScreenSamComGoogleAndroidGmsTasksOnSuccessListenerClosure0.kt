/*
 * Adapts a Kotlin function into an OnSuccessListener that forwards each successful task result to
 * it unchanged.
 */
package com.meldabex.moodly.ui.screens

import com.google.android.gms.tasks.OnSuccessListener

internal class RoleListScreenSamComGoogleAndroidGmsTasksOnSuccessListenerClosure0(
    private val function: (Any?) -> Unit,
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
