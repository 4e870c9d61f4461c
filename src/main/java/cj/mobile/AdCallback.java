/*
 * Listener contract for an ad's lifecycle: implementers must handle failure, numbered events
 * carrying a JSON payload, and video completion, while every other hook defaults to doing nothing.
 */
package cj.mobile;

import org.json.JSONObject;

public interface AdCallback {
    default void onAdClicked() {
    }

    default void onAdClosed() {
    }

    void onAdFailed(String str);

    default void onAdExposed() {
    }

    default void onAdLoaded() {
    }

    void onEvent(int i, JSONObject jSONObject);

    default void onError(String str) {
    }

    default void onMuteChanged(boolean z) {
    }

    default void onProgress(int i) {
    }

    default void onVideoEnd() {
    }

    void onVideoComplete();

    default void onVideoStart() {
    }

    default void pauseVideo() {
    }
}
