/*
 * Maps player state codes to ad events. State 4 reports a pause to AdEventReporter. State 8 calls
 * onVideoResume on each interaction listener stored under the controller's ad key in the
 * reporter's listenerMap. All other states are ignored.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgRewardVideoAd;

import java.util.List;

/**
 * 播放状态变化 - 状态 4 通知 AdEventReporter，状态 8 通知奖励监听器恢复播放
 */
public final class PlayerStateListener implements PlayerListeners.StateCallback {
    public final RewardVideoController controller;

    public PlayerStateListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPlayerStateChanged(int state) {
        if (4 == state) {
            AdEventReporter.getInstance().notifyVideoPause(controller.adKey);
        } else if (3 != state && 8 == state) {
            AdEventReporter reporter = AdEventReporter.getInstance();
            String adKey = controller.adKey;
            // A null key, a missing entry or an empty list skips notification.
            if (adKey != null) {
                List list = (List) reporter.listenerMap.get(adKey);
                if (list != null && !list.isEmpty()) {
                    for (PtgRewardVideoAd.RewardAdInteractionListener listener : (List<PtgRewardVideoAd.RewardAdInteractionListener>) list) {
                        listener.onVideoResume();
                    }
                }
            }
        }
    }
}
