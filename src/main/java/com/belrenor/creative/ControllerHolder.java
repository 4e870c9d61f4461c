/*
 * Holds one SlideController inside an AdCallback implementation so it can be passed as a callback.
 */
package com.belrenor.creative;

import com.belrenor.callback.AdCallback;

public final class ControllerHolder implements AdCallback {
    public final SlideController controller;

    public ControllerHolder(SlideController controller) {
        this.controller = controller;
    }
}
