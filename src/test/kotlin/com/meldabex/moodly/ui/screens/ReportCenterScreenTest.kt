/*
 * Submits feedback through ReportCenterScreen, using a real FeedbackViewModel over a fake
 * FeedbackRepository that records each request and always succeeds. A submit with empty content
 * must send nothing. Then a type is chosen, padded content and a contact are entered, and a
 * successful submit must call onBack once. The final assertion fixes the request's fields: the
 * chosen type label, the trimmed content and the contact.
 */
package com.meldabex.moodly.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.FeedbackSubmitRequest
import com.meldabex.moodly.data.model.FeedbackSubmitResponse
import com.meldabex.moodly.data.repository.FeedbackImageAttachment
import com.meldabex.moodly.data.repository.FeedbackRepository
import com.meldabex.moodly.ui.profile.FeedbackViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportCenterScreenTest {
    /**
     * Registered as order 0 so the compose rule can launch ComponentActivity.
     */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val component = ComponentName(context, ComponentActivity::class.java)
            shadowOf(context.packageManager).addActivityIfNotPresent(component)
            shadowOf(context.packageManager).addIntentFilterForActivity(
                component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun feedbackIsSentWithTheChosenTypeAndTheScreenClosesOnSuccess() {
        val sent = mutableListOf<FeedbackSubmitRequest>()
        // Any attached image is ignored. Only the request is recorded, and every call returns a
        // success with a fixed id.
        val repository = object : FeedbackRepository {
            override suspend fun submitFeedback(
                request: FeedbackSubmitRequest,
                image: FeedbackImageAttachment?,
            ): Resource<FeedbackSubmitResponse> {
                sent += request
                return Resource.Success(FeedbackSubmitResponse(feedbackId = "fb1", deliveryStatus = "delivered"))
            }
        }
        // onBack is counted here. On this screen it marks that a successful submit closed it.
        var closed = 0
        compose.setContent { ReportCenterScreen(onBack = { closed++ }, viewModel = FeedbackViewModel(repository)) }

        // An empty text is not sent.
        compose.onNodeWithText("提交反馈").performScrollTo().performClick()
        // Lets any work started by the click run before checking that nothing was sent.
        compose.waitForIdle()
        assertEquals(0, sent.size)

        // The chosen type's label becomes the request's first field.
        compose.onNodeWithText("内容举报").performScrollTo().performClick()
        // Typed with spaces on both sides, while the expected request holds the trimmed text.
        compose.onNodeWithText("反馈内容").performScrollTo().performTextInput("  角色回复有不当内容  ")
        compose.onNodeWithText("联系方式（选填）").performScrollTo().performTextInput("13800000000")
        compose.onNodeWithText("提交反馈").performScrollTo().performClick()
        // Submission goes through a coroutine, so the test polls for up to 5 s until onBack has
        // fired once.
        compose.waitUntil(5_000) { closed == 1 }

        // Exactly one request, carrying the type label, the trimmed content and the contact
        // number.
        assertEquals(listOf(FeedbackSubmitRequest("内容举报", "角色回复有不当内容", "13800000000")), sent)
    }
}
