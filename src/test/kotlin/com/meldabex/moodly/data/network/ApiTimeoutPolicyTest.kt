/*
 * Checks the read timeout ApiTimeoutPolicy picks from method and path: voice-call and clone-upload
 * paths get 120 s, regenerate and voice-playback get 90 s, and anything else falls to the method
 * rule, 15 s for this GET and 30 s for POST.
 */
package com.meldabex.moodly.data.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiTimeoutPolicyTest {
    private fun read(method: String, path: String) =
        ApiTimeoutPolicy.forRequest(method, "http://127.0.0.1/$path".toHttpUrl()).readSeconds

    @Test
    fun pathRulesApplyInOrderBeforeTheMethodRule() {
        // voice-call wins over a long-running segment in the same path
        assertEquals(120, read("POST", "chat/v1/voice-call/c1/generate"))
        assertEquals(120, read("POST", "v1/voices/clone/uploads"))
        // a clone job's generate keeps the default, not the long-running 90 s
        assertEquals(30, read("POST", "v1/voices/clone/jobs/j1/generate"))
        assertEquals(90, read("POST", "chat/v1/chats/c1/messages/m1/regenerate"))
        assertEquals(90, read("GET", "chat/v1/chats/c1/messages/m1/voice-playback"))
        // only whole segments count
        assertEquals(15, read("GET", "chat/v1/chats/c1/generated-images"))
        assertEquals(30, read("POST", "chat/v1/chats/c1/messages"))
    }
}
