/*
 * Reports a failure to show as a play error: the message is set on AdError.ERROR_AD_PLAY, sent to
 * the controller tagged "show", and then the controller is finished.
 */
package cj.mobile.blk;

import cj.mobile.blk.api.AdError;

public class PlayErrorReporter
        implements ShowErrorHandler {
    public final AdController listener;

    public PlayErrorReporter(AdController controller) {
        this.listener = controller;
    }

    public void showError(String message) {
        AdController controller = this.listener;
        AdError error = AdError.ERROR_AD_PLAY;
        error.setMessage(message);
        controller.reportError(error, false, "show");
        controller.finish();
    }
}
