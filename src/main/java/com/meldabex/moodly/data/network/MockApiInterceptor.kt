/*
 * Answers some OkHttp requests with canned JSON instead of sending them. intercept asks
 * MockMomentsApi.handle for a response body. A non-null string is wrapped by withResponse into a
 * local 200 response, so that request never reaches the network. A null result lets the chain
 * proceed with the request unchanged.
 */
package com.meldabex.moodly.data.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject

/**
 * API 拦截器。
 *
 * 朋友圈请求由 MockMomentsApi 返回模拟数据，其余请求直接透传。
 */
class MockApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        MockMomentsApi.handle(chain.request())?.let { return withResponse(chain, it) }

        return chain.proceed(chain.request())
    }

    /**
     * The built response reuses the original request and always reports HTTP/1.1 200 OK with a
     * JSON body, whatever the JSON contains.
     */
    private fun withResponse(chain: Interceptor.Chain, json: String): Response {
        return Response.Builder()
            .code(200)
            .message("OK")
            .request(chain.request())
            .protocol(Protocol.HTTP_1_1)
            .body(json.toResponseBody("application/json".toMediaType()))
            .addHeader("Content-Type", "application/json")
            .build()
    }

    /**
     * Echoes the request's content field back as a user message wrapped under "message". A missing
     * body becomes "{}", so content falls back to the default text. A body that is not a JSON
     * object makes the JSONObject constructor throw.
     */
    private fun buildSendMessageResponse(request: Request): String {
        val body = request.body?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            buffer.readUtf8()
        } ?: "{}"
        val json = JSONObject(body)
        val content = json.optString("content", "发送成功")
        // created_at holds only hour and minute in the device locale, for example 14:05, not a
        // full date.
        val now = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val messageId = "msg-${UUID.randomUUID()}"

        val msgJson = JSONObject().apply {
            put("id", messageId)
            put("sender_type", "user")
            put("content", content)
            put("created_at", now)
            put("is_proactive", false)
        }

        return JSONObject().apply {
            put("message", msgJson)
        }.toString()
    }
}
