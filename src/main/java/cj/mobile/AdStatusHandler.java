/*
 * Drives a native ad session's NativeAdInteraction controller when the ad starts showing and when
 * its visibility changes. startShowTimer stamps the show time and copies the config's flags onto
 * the controller, once per ad id. It then checks exposure right away or after a delay on the main
 * handler. onVisibilityChanged checks exposure again when the value is 0; any other value cancels
 * a running request and drops the id's stored state. AdStateStore.states is the shared record of
 * which ids are set up.
 */
package cj.mobile;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class AdStatusHandler implements VisibilityObserver {
    public final NativeAdSession session;

    public AdStatusHandler(NativeAdSession session) {
        this.session = session;
    }

    public final void onVisibilityChanged(int visibility) {
        AdData adConfig = session.adConfig;
        // Ads with no config, or a config that is not exposable, ignore visibility.
        if (adConfig == null || !adConfig.exposable) return;
        NativeAdInteraction controller = session.controller;
        if (controller == null) return;
        try {
            if (visibility == 0) {
                if (!controller.requesting.get()) {
                    boolean canExpose = false;
                    // With exposure allowed, only delay mode 1 checks here; e.g. delay 2 returns
                    // and leaves the check to the exposureCheck posted by startShowTimer. Without
                    // exposure, the check runs with false.
                    if (controller.canExpose()) {
                        canExpose = true;
                        if (1 != controller.delay) {
                            return;
                        }
                    }
                    controller.inspectExposure(controller.context, canExpose);
                }
            } else {
                if (controller.requesting.get()) {
                    controller.requesting.set(false);
                    // Dropping the id from AdStateStore lets the next startShowTimer set this ad
                    // up again.
                    AdStateStore.remove(controller.adId);
                    AdLoader.cancel(controller.adId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void startShowTimer() {
        NativeAdInteraction controller = session.controller;
        if (controller == null) {
            return;
        }

        // Set on every call, even for ads already set up.
        controller.lastTime = System.currentTimeMillis();

        ConcurrentHashMap<String, Long> states = AdStateStore.states;
        // Returns early when this ad already has stored state, so the flags are only set once per
        // shown ad.
        if (!TextUtils.isEmpty(controller.adId) && states.containsKey(controller.adId)) return;

        AdData adData = controller.adData;
        if (null == adData) return;
        controller.adConfig = adData.config;
        if (null == controller.adConfig) return;

        // Set first because the click, touch, expose and interactive flags below all depend on it.
        controller.isValid = controller.adConfig.hasValidConfig();
        String adId = controller.adId;

        // Empty ids are not stored, so such ads are never skipped on a later call.
        if (!TextUtils.isEmpty(adId)) {
            states.put(adId, System.currentTimeMillis());
        }
        controller.canClick = controller.adConfig.canClickFor(controller.isValid);
        controller.preloadEnabled = controller.adConfig.types != null && controller.adConfig.types.contains(5);
        controller.touchEnabled = controller.adConfig.isTouchAllowed(controller.isValid);
        controller.canExposeNow = controller.adConfig.canExposeFor(controller.isValid);
        controller.delay = controller.adConfig.delayMode;
        controller.interactive = controller.isValid && controller.adConfig.types != null && controller.adConfig.types.contains(4);

        if (controller.canExpose()) {
            if (1 == controller.delay) {
                controller.inspectExposure(controller.context, true);
            } else {
                long waitTime = controller.adConfig.getDelay();
                // Removing any pending check first keeps at most one exposureCheck queued.
                controller.mainHandler.removeCallbacks(controller.exposureCheck);
                controller.mainHandler.postDelayed(controller.exposureCheck, waitTime);
            }
        } else {
            controller.inspectExposure(controller.context, false);
        }
    }
}
