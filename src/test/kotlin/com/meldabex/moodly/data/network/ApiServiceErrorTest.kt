/*
 * Checks how an HttpException's error body becomes an ApiServiceError of code and message across a
 * nested error object, flat code and msg fields, a bare error string and plain text. It also
 * checks which text toUserFacingMessage shows for server, auth and timeout failures.
 */
package com.meldabex.moodly.data.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiServiceErrorTest {
    /**
     * Wraps the raw body in a Retrofit error response of the given status with a JSON media type.
     */
    private fun http(status: Int, body: String) =
        HttpException(Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun errorBodiesInEachShapeGiveCodeAndMessage() {
        assertEquals(
            ApiServiceError("TURNSTILE_REQUIRED", "请完成验证"),
            http(400, """{"error":{"code":"TURNSTILE_REQUIRED","message":"请完成验证"}}""").parseApiServiceError(),
        )
        assertEquals(ApiServiceError("E1", "余额不足"), http(400, """{"code":"E1","msg":"余额不足"}""").parseApiServiceError())
        // A string-valued error field is read as the code.
        assertEquals("RATE_LIMITED", http(429, """{"error":"RATE_LIMITED"}""").parseApiServiceError()?.code)
        // A body that is not JSON becomes the message, with no code.
        assertEquals(ApiServiceError(null, "plain text"), http(400, "plain text").parseApiServiceError())
    }

    @Test
    fun userFacingMessageHidesServerErrorsUnlessExplicit() {
        assertEquals("余额不足", http(400, """{"message":"余额不足"}""").toUserFacingMessage())
        // A 502 hides the server's own message behind a generic text, while a 503 keeps it when it
        // comes inside an error object.
        assertEquals("服务暂时不可用，请稍后重试", http(502, """{"message":"upstream died"}""").toUserFacingMessage())
        assertEquals("没听清，请再说一次", http(503, """{"error":{"code":"X","message":"没听清，请再说一次"}}""").toUserFacingMessage())
        // An empty 401 body still gives the session-expired text, chosen by status alone.
        assertEquals("登录状态已过期，请重新登录", http(401, "").toUserFacingMessage())
        assertEquals("网络请求超时，请稍后重试", java.net.SocketTimeoutException("x").toUserFacingMessage())
    }
}
