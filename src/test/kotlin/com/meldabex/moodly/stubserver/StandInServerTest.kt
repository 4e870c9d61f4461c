/*
 * Calls the app's Retrofit services against MoodlyStubServer through the full NetworkModule client
 * chain, covering SMS sign-in with token refresh, character replies in a chat, and VIP order
 * payment. Each test uses its own phone number, so accounts on the one server don't share state.
 * Tokens saved in AuthTokenStore are what later calls depend on, as the profile calls show. The
 * server's test hooks (smsCode, expireAccessTokens, revokeSession, markOrderPaid) change its state
 * between calls.
 */
package com.meldabex.moodly.stubserver

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.CreateChatRequest
import com.meldabex.moodly.data.model.CreateVipOrderRequest
import com.meldabex.moodly.data.model.LoginRequest
import com.meldabex.moodly.data.model.SendCodeRequest
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.network.AuthApiService
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.network.NetworkModule
import com.meldabex.moodly.data.network.UserApiService
import com.meldabex.moodly.data.network.VerboseNetworkLoggingInterceptor
import com.meldabex.moodly.data.network.VipApiService
import com.meldabex.moodly.data.repository.YouthModeStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The app's own Retrofit services, built as NetworkModule builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StandInServerTest {
    private val server = MoodlyStubServer().start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = AuthTokenStore(context, YouthModeStore(context))
    /**
     * with(NetworkModule) lets the provider functions be called unqualified, and the token
     * authenticator passed here is what lets the 401 case below recover.
     */
    private val retrofit = with(NetworkModule) {
        provideRetrofit(
            provideOkHttpClient(
                provideLoggingInterceptor(), provideApiTimeoutInterceptor(), VerboseNetworkLoggingInterceptor(),
                provideNetworkErrorReportingInterceptor(), provideAuthTokenInterceptor(tokens, context),
                provideMockApiInterceptor(), provideTokenAuthenticator(tokens),
            ),
            provideGson(),
        )
    }
    private val auth = NetworkModule.provideAuthApiService(retrofit)
    private val user: UserApiService = NetworkModule.provideUserApiService(retrofit)

    @After fun stop() = server.close()

    /**
     * Requests a code, reads the issued code back from the server, logs in and stores both tokens.
     * The !! fails fast if the server issued no code for that phone.
     */
    private fun signIn(phone: String) = runBlocking {
        auth.sendCode(SendCodeRequest(phone))
        val session = auth.login(LoginRequest(phone, server.smsCode(phone)!!))
        tokens.saveAuth(session.token, session.refresh_token)
        session
    }

    @Test
    fun signInWithTheSmsCodeThenRefreshRecoversA401() = runBlocking {
        assertTrue(auth.sendCode(SendCodeRequest("13800000001")).success)
        // A wrong code fails with an HttpException carrying 400, and the cast fails the test if
        // any other exception comes back.
        val wrong = runCatching { auth.login(LoginRequest("13800000001", "000000")) }.exceptionOrNull()
        assertEquals(400, (wrong as HttpException).code())
        val session = auth.login(LoginRequest("13800000001", server.smsCode("13800000001")!!))
        tokens.saveAuth(session.token, session.refresh_token)
        assertEquals("13800000001", user.fetchProfile().phone)

        // After expiry the next profile call gets a 401. The authenticator refreshes and retries,
        // so the same uid comes back while the stored token no longer equals the one from login.
        server.expireAccessTokens("13800000001")
        assertEquals(session.user.uid, user.fetchProfile().uid)   // 401, refresh, retried
        assertNotEquals(session.token, tokens.getCurrentToken())

        // Once the session is revoked the refresh fails too, so the 401 reaches the caller as an
        // HttpException.
        server.revokeSession("13800000001")
        assertEquals(401, (runCatching { user.fetchProfile() }.exceptionOrNull() as HttpException).code())
    }

    @Test
    fun theCharacterAnswersEachMessageAndTheChatKeepsThem() = runBlocking {
        signIn("13800000002")
        val chats: ChatApiService = NetworkModule.provideChatApiService(retrofit)
        val messages: MessageApiService = NetworkModule.provideMessageApiService(retrofit)
        val chatId = chats.openChat(CreateChatRequest("c_luting")).chatId
        val a = messages.sendMessage(chatId, SendMessageRequest(content = "今天下雨了，你带伞了吗？", client_message_id = "c1"))
        val b = messages.sendMessage(chatId, SendMessageRequest(content = "我考试通过了", client_message_id = "c2"))
        val replyA = a.assistantMessages.single().content
        val replyB = b.assistantMessages.single().content
        // Different replies that each contain their own user text show that every answer is built
        // from the message it replies to.
        assertNotEquals(replyA, replyB)
        assertTrue(replyA.contains("今天下雨了") && replyB.contains("我考试通过了"))
        val stored = messages.fetchMessages(chatId).items.map { it.content }
        // Only the last four items are compared, so messages already in the chat before these
        // sends do not matter, and the order must be user, reply, user, reply.
        assertEquals(listOf("今天下雨了，你带伞了吗？", replyA, "我考试通过了", replyB), stored.takeLast(4))
        // Looking up client id c2 must return the same server id the send returned for that
        // message.
        assertEquals(b.userMessage.id, messages.confirmMessage(chatId, "c2").message?.id)
    }

    @Test
    fun aMembershipOrderStaysUnpaidUntilTheTestPaysIt() = runBlocking {
        signIn("13800000003")
        val vip: VipApiService = NetworkModule.provideVipApiService(retrofit)
        // data!! fails the test if the order response carries no data.
        val orderId = vip.createOrder(CreateVipOrderRequest("vip_month")).data!!.orderId
        assertEquals("pending", vip.getOrderStatus(orderId).data!!.payStatus)
        assertFalse(user.fetchProfile().isVip)

        // Until this call the order stays pending and the profile is not VIP. Afterwards both
        // flip, which shows the profile reads membership from paid orders on the server.
        server.markOrderPaid(orderId)
        assertEquals("paid", vip.getOrderStatus(orderId).data!!.payStatus)
        assertTrue(user.fetchProfile().isVip)
    }
}
