/*
 * Sends raw JSON messages to MoodlyAndroidJSBridge, built from recording lambdas, and checks both
 * the replies and the params passed to native handlers. The six messages cover a plain method, a
 * known and an unknown native route, openWebView with a javascript: URL, saveMediaToAlbum with a
 * blank URL and a null name, and an unknown method. Replies are read only after the main looper
 * has been idled.
 */
package com.meldabex.moodly.ui.screens

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoodlyAndroidJSBridgeTest {
    /**
     * Mirrors the four arguments of the bridge's reply callback.
     */
    private data class Reply(val callbackId: String, val code: Int, val message: String, val data: Map<String, Any?>)

    @Test
    fun messagesAreDispatchedWithTheirParamsAndEachCallIsAnswered() {
        val replies = mutableListOf<Reply>()
        val routes = mutableListOf<Pair<String, Map<String, Any?>>>()
        val saved = mutableListOf<Triple<List<String>, String, List<String?>>>()
        val bridge = MoodlyAndroidJSBridge(
            getEnv = { mapOf("platform" to "android") },
            setTitle = { true },
            close = { true },
            openExternalUrl = { true },
            openWebView = { _, _, _, _ -> true },
            openNativeRoute = { route, payload -> routes += route to payload; route == "task_center" },
            pickImage = { true },
            downloadImage = { _, _, _ -> true },
            saveMediaToAlbum = { urls, type, names, _ -> saved += Triple(urls, type, names); true },
            readClipboard = { true },
            trackEvent = {},
            reply = { id, code, message, data -> replies += Reply(id, code, message, data) },
        )

        bridge.postMessage("""{"method":"getEnv","callbackId":"a","params":{}}""")
        bridge.postMessage("""{"method":"openNativeRoute","callbackId":"b","params":{"route":"task_center","source":"h5","extra":{"k":[1,null]}}}""")
        bridge.postMessage("""{"method":"openNativeRoute","callbackId":"c","params":{"route":"nowhere"}}""")
        bridge.postMessage("""{"method":"openWebView","callbackId":"d","params":{"url":"javascript:alert(1)"}}""")
        bridge.postMessage("""{"method":"saveMediaToAlbum","callbackId":"e","params":{"urls":["https://a.example/1.jpg"," "],"media_type":"IMAGE","file_names":["one.jpg",null]}}""")
        bridge.postMessage("""{"method":"nope","callbackId":"f"}""")
        /**
         * Runs the work the bridge posted to the main looper, so the queued replies arrive.
         */
        shadowOf(Looper.getMainLooper()).idle()

        /**
         * The expected order puts "f" first, ahead of the messages posted before it. The list
         * holds no entry for "e".
         */
        assertEquals(
            listOf(
                Reply("f", 404, "unsupported_method", emptyMap()),
                Reply("a", 0, "ok", mapOf("platform" to "android")),
                Reply("b", 0, "ok", emptyMap()),
                Reply("c", 404, "unsupported_route", emptyMap()),
                Reply("d", 400, "invalid_url", emptyMap()),
            ),
            replies,
        )
        /**
         * The nested extra arrives intact: {"k":[1,null]} must become mapOf("k" to listOf(1,
         * null)), with the number as an Int and the null kept.
         */
        assertEquals(mapOf("route" to "task_center", "source" to "h5", "extra" to mapOf("k" to listOf(1, null))), routes.first().second)
        /**
         * From urls [".../1.jpg", " "] only the non-blank URL is kept, "IMAGE" becomes "image",
         * and the file names pass through unchanged, null included.
         */
        assertEquals(listOf(Triple(listOf("https://a.example/1.jpg"), "image", listOf("one.jpg", null))), saved)
    }
}
