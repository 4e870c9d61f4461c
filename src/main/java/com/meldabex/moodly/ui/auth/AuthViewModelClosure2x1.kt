/*
 * Routes websocket events into the view model's four alert flows, one per event kind, and ignores
 * every other kind. The seen sets empty only in clearRealtimeRiskAlerts. So a trigger id that was
 * consumed and then sent again stays hidden until the next successful login or logout.
 */
package com.meldabex.moodly.ui.auth

import com.meldabex.moodly.data.stream.AppRealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

// Publishes each realtime event only the first time its trigger id is seen.
internal class AuthViewModelClosure2x1(
    private val viewModel: AuthViewModel,
) : FlowCollector<AppRealtimeEvent> {
    override suspend fun emit(event: AppRealtimeEvent) {
        when (event) {
            is AppRealtimeEvent.RealNameAuthPrompt -> {
                // A new trigger id replaces any alert of the same kind still showing, even one
                // that was never consumed.
                if (viewModel.seenRealNameAuthPromptIds.add(event.triggerId)) {
                    viewModel._realNameAuthPrompt.value = event
                }
            }

            is AppRealtimeEvent.CrisisSupportAlert -> {
                if (viewModel.seenCrisisSupportAlertIds.add(event.triggerId)) {
                    viewModel._crisisSupportAlert.value = event
                }
            }

            is AppRealtimeEvent.UsageTimeReminder -> {
                if (viewModel.seenUsageTimeReminderIds.add(event.triggerId)) {
                    viewModel._usageTimeReminder.value = event
                }
            }

            is AppRealtimeEvent.YouthModeReminder -> {
                if (viewModel.seenYouthModeReminderIds.add(event.triggerId)) {
                    viewModel._youthModeReminder.value = event
                }
            }

            else -> Unit
        }
    }
}
