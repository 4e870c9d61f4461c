/*
 * Shows the cold-start splash, holds it behind a privacy consent check, and then either hands
 * control to navigation or first shows a startup strategy prompt. SplashScreen asks
 * SplashViewModel whether it may proceed, and if so resolveStartupFlow fetches a cold-start
 * outcome. A Proceed outcome goes straight to onFinished through continueToNextStep. A
 * PresentStrategy outcome stores its login flag and presentation in composable state, so that
 * closing an update dialog or migration sheet later passes that same flag to onFinished.
 * openExternalLink opens update or migration links outside the app, and a failure sets a
 * short-lived toast message.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.data.model.StartupStrategyPresentation
import com.meldabex.moodly.data.model.StartupStrategyType
import com.meldabex.moodly.ui.auth.SplashColdStartOutcome
import com.meldabex.moodly.ui.auth.SplashViewModel
import com.meldabex.moodly.ui.components.moodlyBottomSheetSafeAreaPadding
import com.meldabex.moodly.ui.theme.AppPageBackground
import com.meldabex.moodly.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(
    modifier: Modifier = Modifier,
    onFinished: (Boolean) -> Unit,
    onOpenAgreement: (title: String, url: String) -> Unit = { _, _ -> },
    model: SplashViewModel = hiltViewModel()
) {
    val needsPrivacyConsent by model.needsPrivacyConsent.collectAsState()
    // Stays false until checkPrivacyConsent returns, so the consent dialog is never drawn from
    // whatever needsPrivacyConsent holds before the check has finished.
    var hasCheckedPrivacyConsent by remember { mutableStateOf(false) }
    // Held as a State object as well as a delegated var because the object itself is handed to the
    // agree handler's block, while this function reads and writes the delegated var.
    val pendingIsLoggedInState = remember { mutableStateOf<Boolean?>(null) }
    var pendingIsLoggedIn by pendingIsLoggedInState
    val startupPresentationState = remember { mutableStateOf<StartupStrategyPresentation?>(null) }
    var startupPresentation by startupPresentationState
    var startupToast by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val activity = context.findActivity()
    val scope = rememberCoroutineScope()

    // Runs once when the screen enters composition. If canProceed is false, nothing moves forward
    // from here, and the flow can only continue through the consent dialog's agree handler.
    LaunchedEffect(Unit) {
        val canProceed = model.checkPrivacyConsent()
        hasCheckedPrivacyConsent = true
        if (canProceed) {
            resolveStartupFlow(
                scope = scope,
                model = model,
                activity = activity,
                onFinished = onFinished,
                onPendingIsLoggedIn = { pendingIsLoggedIn = it },
                onPresentationReady = { startupPresentation = it }
            )
        }
    }

    // The background and title are always drawn; the consent dialog, strategy prompts and toast
    // are layered on top of them.
    Box(modifier = modifier.fillMaxSize()) {
        AppPageBackground()
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Moodly",
                style = MaterialTheme.typography.displayMedium,
                textAlign = TextAlign.Center
            )
        }
    }

    // Both conditions are needed, so the dialog waits for the check to finish and shows only if
    // consent is still required. Disagreeing finishes the activity, and it does nothing when the
    // context wraps no Activity.
    if (hasCheckedPrivacyConsent && needsPrivacyConsent) {
        PrivacyConsentDialog(
            onAgree = {
                scope.launch(
                    block = SplashScreenSplashScreenClosure4x1x1(
                        model,
                        scope,
                        activity,
                        pendingIsLoggedInState,
                        onFinished,
                        startupPresentationState
                    )
                )
            },
            onDisagree = {
                activity?.finish()
            },
            onOpenUserAgreement = {
                onOpenAgreement(
                    "用户协议",
                    "https://docs.example/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html"
                )
            },
            onOpenPrivacyPolicy = {
                onOpenAgreement(
                    "隐私协议",
                    "https://docs.example/%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html"
                )
            }
        )
    }

    // Copied to a local val because a delegated var cannot be smart-cast to non-null.
    val presentation = startupPresentation
    if (presentation != null) {
        when (presentation.type) {
            StartupStrategyType.OPTIONAL_UPDATE,
            StartupStrategyType.FORCE_UPDATE -> {
                // For OPTIONAL_UPDATE, confirm opens the link and then continues. For
                // FORCE_UPDATE, confirm opens the link but leaves the dialog in place, and dismiss
                // continues only when canClose is true.
                StartupStrategyDialog(
                    presentation = presentation,
                    onConfirm = {
                        val opened = openExternalLink(context, presentation.jumpUrl.ifBlank { presentation.webUrl })
                        if (!opened) {
                            // The message is set even when the flow goes on. For an optional
                            // update, the dialog still closes and onFinished is still scheduled
                            // after a failed open.
                            startupToast = "更新链接暂时无法打开，请稍后重试"
                        }
                        if (presentation.type == StartupStrategyType.OPTIONAL_UPDATE) {
                            startupPresentation = null
                            // If pendingIsLoggedIn is still null, the dialog closes but onFinished
                            // is not called, so the splash stays on screen.
                            pendingIsLoggedIn?.let { continueToNextStep(scope, onFinished, it) }
                        }
                    },
                    onDismiss = {
                        if (presentation.canClose) {
                            startupPresentation = null
                            pendingIsLoggedIn?.let { continueToNextStep(scope, onFinished, it) }
                        }
                    }
                )
            }

            // Confirm only opens the link and never closes the sheet; only onClose clears the
            // presentation and continues.
            StartupStrategyType.MIGRATION_WEB -> {
                StartupMigrationSheet(
                    presentation = presentation,
                    onConfirm = {
                        val opened = openExternalLink(context, presentation.jumpUrl.ifBlank { presentation.webUrl })
                        if (!opened) {
                            startupToast = "迁移链接暂时无法打开，请稍后重试"
                        }
                    },
                    onClose = {
                        startupPresentation = null
                        pendingIsLoggedIn?.let { continueToNextStep(scope, onFinished, it) }
                    }
                )
            }

            // No UI is drawn for this type.
            StartupStrategyType.CLOSE -> Unit
        }
    }

    // The toast text's presence is the on/off switch for this overlay.
    startupToast?.let { message ->
        // The toast hides itself after two seconds.
        LaunchedEffect(message) {
            // The effect is keyed on the message, so a different message restarts the two-second
            // timer, while setting the same text again while it is showing does not.
            delay(2_000)
            startupToast = null
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 72.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            Text(
                text = message,
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = Color.White
            )
        }
    }
}

@Composable
private fun PrivacyConsentDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit
) {
    // Back press, outside taps and onDismissRequest all do nothing, so the dialog stays until one
    // of the handlers passed to its content acts.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            shadowElevation = 8.dp
        ) {
            SplashScreenPrivacyConsentDialogClosure2x1(
                onOpenUserAgreement,
                onOpenPrivacyPolicy,
                onAgree,
                onDisagree
            )()
        }
    }
}

@Composable
private fun StartupStrategyDialog(
    presentation: StartupStrategyPresentation,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Dismissal by back press or outside tap follows canClose. The request handler checks canClose
    // again before calling onDismiss.
    Dialog(
        onDismissRequest = {
            if (presentation.canClose) {
                onDismiss()
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = presentation.canClose,
            dismissOnClickOutside = presentation.canClose
        )
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = Color.White,
            shadowElevation = 10.dp
        ) {
            // The content receives onDismiss directly, so any dismiss action inside it is not
            // gated here by canClose.
            SplashScreenStartupStrategyDialogClosure2x1(
                presentation,
                onConfirm,
                onDismiss
            )()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StartupMigrationSheet(
    presentation: StartupStrategyPresentation,
    onConfirm: () -> Unit,
    onClose: () -> Unit
) {
    // Vetoes any move to Hidden when canClose is false, so a swipe cannot hide the sheet. Together
    // with the guarded onDismissRequest, the sheet then stays until the flow leaves this screen.
    val sheetState = rememberModalBottomSheetState(
        confirmValueChange = { presentation.canClose || it != SheetValue.Hidden }
    )
    ModalBottomSheet(
        onDismissRequest = {
            if (presentation.canClose) {
                onClose()
            }
        },
        sheetState = sheetState,
        containerColor = Color.White,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.82f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the title take all width not used by the optional close button,
                // and a blank title falls back to a fixed default string.
                Text(
                    text = presentation.title.ifBlank { "温馨提示" },
                    modifier = Modifier.weight(1f),
                    color = Color(0xE6000000),
                    style = AppTheme.typography.title.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                )
                if (presentation.canClose) {
                    TextButton(onClick = onClose) {
                        Text("关闭")
                    }
                }
            }

            // The content text and its 12.dp spacer appear together only when the content is
            // non-blank, so an empty body leaves no gap.
            if (presentation.content.isNotBlank()) {
                Text(
                    text = presentation.content,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = Color(0x99000000),
                    style = AppTheme.typography.body.copy(fontSize = 14.sp)
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            // The factory builds and loads the WebView once. The update block runs on
            // recomposition and reloads only when the WebView's current URL differs from webUrl.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // Setting a WebViewClient makes navigations inside the page load in this
                        // WebView instead of being handed to another app.
                        webViewClient = WebViewClient()
                        settings.javaScriptEnabled = true
                        if (presentation.webUrl.isNotBlank()) {
                            loadUrl(presentation.webUrl)
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                update = { webView ->
                    if (presentation.webUrl.isNotBlank() && webView.url != presentation.webUrl) {
                        webView.loadUrl(presentation.webUrl)
                    }
                }
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .moodlyBottomSheetSafeAreaPadding()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The secondary button appears only when the sheet may be closed; the confirm
                // button is always shown and takes the full row when it is alone.
                if (presentation.canClose) {
                    TextButton(
                        onClick = onClose,
                        modifier = Modifier.weight(1f)
                    ) {
                        SplashScreenStartupMigrationSheetClosure2x1x4x1(presentation)(this)
                    }
                }
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                    content = { SplashScreenStartupMigrationSheetClosure2x1x4x2(presentation)(this) }
                )
            }
        }
    }
}

/**
 * Schedules onFinished on the given scope rather than calling it inline. With the default delay of
 * 0, or any non-positive value, it calls onFinished without waiting.
 */
private fun continueToNextStep(
    scope: CoroutineScope,
    onFinished: (Boolean) -> Unit,
    isLoggedIn: Boolean,
    delayMillis: Long = 0L
) {
    scope.launch {
        if (delayMillis > 0L) {
            delay(delayMillis)
        }
        onFinished(isLoggedIn)
    }
}

/**
 * Runs the model's cold-start resolution on the given scope and sends the results back through
 * callbacks, so the caller owns the state that is written.
 */
internal fun resolveStartupFlow(
    scope: CoroutineScope,
    model: SplashViewModel,
    activity: Activity?,
    onFinished: (Boolean) -> Unit,
    onPendingIsLoggedIn: (Boolean) -> Unit,
    onPresentationReady: (StartupStrategyPresentation?) -> Unit
) {
    scope.launch {
        when (val outcome = model.resolveColdStartOutcome()) {
            is SplashColdStartOutcome.PresentStrategy -> {
                // The login flag is stored before the presentation so that any close handler fired
                // by the new prompt already has a flag to pass on.
                onPendingIsLoggedIn(outcome.isLoggedIn)
                onPresentationReady(outcome.presentation)
            }

            is SplashColdStartOutcome.Proceed -> {
                onPendingIsLoggedIn(outcome.isLoggedIn)
                // Called before continuing, so whatever the model does with the activity at this
                // point happens before onFinished is scheduled.
                model.showColdSplashBeforeHome(activity)
                continueToNextStep(scope, onFinished, outcome.isLoggedIn)
            }
        }
    }
}

/**
 * Walks the ContextWrapper chain through tail recursion. For example, a ContextThemeWrapper around
 * an Activity yields that Activity, while a plain application context falls to the else branch and
 * yields null.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Returns whether an external viewer was started for the URL, which the callers turn into a toast
 * on false.
 */
private fun openExternalLink(context: Context, url: String): Boolean {
    val target = url.trim()
    // A blank or whitespace-only URL such as "  " trims to empty and returns false without trying
    // to start anything.
    if (target.isEmpty()) {
        return false
    }
    return runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).apply {
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        // runCatching turns any exception from parsing or launching, such as no app being able to
        // handle the intent, into false.
        true
    }.getOrDefault(false)
}
