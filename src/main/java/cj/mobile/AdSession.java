/*
 * Building a session creates an AdController, binds the ad data and slot, prepares it, then shows
 * it on the given activity, all within the constructor.
 */
package cj.mobile;

import android.app.Activity;

import cj.mobile.adsdk.lib.model.AdSlot;

final public class AdSession {
    public AdController controller;

    public AdSession(Activity activity, AdData data, AdSlot slot) {
        controller = new AdController();
        controller.bind(data, slot);
        controller.prepare(activity);
        controller.show(activity);
    }

}
