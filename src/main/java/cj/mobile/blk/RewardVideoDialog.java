/*
 * Shows a reward video ad as a full-size AdView2 inside a dialog and sends its show and close
 * events under broadcastId. onCreate adds the view and reports the show either at once or, for
 * dynamic ads, when the view calls reportShow; either path ends in markVideoShown, which
 * broadcasts the show at most once per ad unit. Lifecycle callbacks pause and resume the view's
 * players and countdown, and onDestroy broadcasts the close before releasing the view.
 */
package cj.mobile.blk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Objects;

public class RewardVideoDialog extends BaseDialog {

    public final AdUnit adUnit;
    public AdView2 adView;

    public RewardVideoDialog(Activity activity, AdUnit adUnit, Bundle blockSettings, String broadcastId, DialogCallback dialogCallback) {
        super(activity, broadcastId, dialogCallback);
        this.adUnit = adUnit;

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWindow(activity, 7, blockSettings, adUnit);
    }

    @Override
    public void onCreate() {
        contentPresenter.onSetContentView(rootView);

        // No dimming behind the dialog
        WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
        params.dimAmount = 0f;
        this.getDialog().getWindow().setAttributes(params);

        adView = new AdView2(hostActivity, adUnit);
        adView.setInteractionListener(new RewardBroadcastListener(this));
        (this.container == null ? rootView : this.container).addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adUnit.isDynamicAdm()) {
            // Dynamic ads report the show once the ad view signals it
            adView.setDynamicAdmShowCallback(this::reportShow);
        } else {
            // Without a presenter the show is neither dispatched nor tracked, but markVideoShown
            // still runs.
            if (getPresenter() != null) {
                getPresenter().dispatch(adUnit, "show", getExtras());
                Tracker.instance.track(adUnit.getTrackingUrls());
            }
            markVideoShown();
        }
    }

    @Override
    public boolean isVideoAd() {
        return adUnit != null && adUnit.isDynamicAdm();
    }

    @Override
    public void onStart() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onPause() {
        if (adView != null) {
            if (adView.contentView != null) {
                adView.contentView.onPause();
            }
            if (adView.videoPlayer != null) {
                adView.videoPlayer.pause();
            }
            if (adView.controller != null) {
                adView.controller.pause();
            }
            if (adView.countdown != null) {
                adView.countdown.pause();
            }
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            if (adView.contentView != null) {
                adView.contentView.onResume();
            }
            // Playback stays paused while the ad view's own dialog is showing, so it does not
            // restart behind it; the content view resumes regardless.
            if (!(adView.dialog != null && adView.dialog.isShowing())) {
                if (adView.videoPlayer != null) {
                    adView.videoPlayer.resume();
                }
                if (adView.controller != null) {
                    adView.controller.resume();
                }
                if (adView.countdown != null) {
                    adView.countdown.resume();
                }
            }
        }
    }

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        // Unlike the show broadcast, close has no once-only guard; it is sent before the view is
        // destroyed and adView cleared.
        if (broadcastId != null) {
            Broadcaster.send(broadcastId, "action.reward.video.close");
        } else {
            Logger2.error("Tried to broadcast a video event without a broadcast identifier to send to.");
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    /**
     * Reports the show of a dynamic ad once its view signals it.
     */
    public final void reportShow() {
        if (getPresenter() != null) {
            getPresenter().dispatch(adUnit, "show", getExtras());
            Tracker.instance.track(adUnit.getTrackingUrls());
        }
        markVideoShown();
    }

    public final void markVideoShown() {
        // adUnit.videoShown limits the show broadcast to once per ad unit.
        if (!adUnit.videoShown) {
            adUnit.videoShown = true;
            if (broadcastId != null) {
                Broadcaster.send(broadcastId, "action.reward.video.show");
            } else {
                Logger2.error("Tried to broadcast a video event without a broadcast identifier to send to.");
            }
        }
    }

    public AdHandler getPresenter() {
        AdHandler presenter = adUnit != null ? adUnit.presenter : null;
        // When the ad unit has no presenter, a fresh DefaultSessionManager is bound to it on each
        // call; this method does not keep it.
        if (presenter == null && adUnit != null) {
            DefaultSessionManager manager = new DefaultSessionManager();
            presenter = manager;
            manager.bind(adUnit);
        }
        return presenter;
    }

    public final HashMap<String, Object> getExtras() {
        // Throws NullPointerException if adView or its viewState is null, so both callers run only
        // after onCreate has built the view.
        Objects.requireNonNull(adView.viewState);
        HashMap<String, Object> extras = new HashMap<>();
        int mcr = adUnit.getMcr();
        // mcr is added only when positive, so e.g. an mcr of 0 yields an empty map.
        if (mcr > 0) {
            extras.put("mcr", mcr);
        }
        return extras;
    }
}
