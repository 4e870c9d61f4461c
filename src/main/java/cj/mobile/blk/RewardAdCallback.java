/*
 * Forwards events from the dynamic ad bridge to the wrapped AdView2: render readiness, clicks,
 * reward, close and error. Close and error both end by closing the view. The reward listener fires
 * on the bridge's reward event, or on a close that is not a skip when the reward is not yet
 * granted.
 */
package cj.mobile.blk;

import cj.mobile.block.base.dynamicadm.DynamicAdmBridge;

import java.util.HashMap;

public class RewardAdCallback implements DynamicAdmBridge.Callback {

    public final AdView2 rewardView;

    public RewardAdCallback(AdView2 rewardView) {
        this.rewardView = rewardView;
    }

    @Override
    public void onRenderReady() {
        Runnable runnable = this.rewardView.renderReadyCallback;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onClick(int i, int i2) {
        // Replays the click at the bridge's coordinates through the ad info, then notifies the
        // view with the tag "2".
        ViewLayoutUtils.dispatchClickAt(this.rewardView.adInfo, i, i2);
        this.rewardView.notifyClick("2");
    }

    @Override
    public void onReward() {
        RewardBaseView.Listener rewardVideoAdListener = this.rewardView.listener;
        if (rewardVideoAdListener != null) {
            ((RewardListenerAdapter) rewardVideoAdListener).onRewardEarned();
        }
    }

    @Override
    public void onClose(boolean z) {
        // A skip is recorded only when a session manager exists and z is true.
        if (this.rewardView.getSessionManager() != null && z) {
            this.rewardView.getSessionManager().record(this.rewardView.adInfo, "skip");
        }
        AdInfo bVar = this.rewardView.adInfo;
        // Closed without skipping: grant the reward if it has not been granted yet
        if (bVar != null && !bVar.isRewardGranted() && !z) {
            RewardBaseView.Listener eVar = this.rewardView.listener;
            if (eVar != null) {
                ((RewardListenerAdapter) eVar).onRewardEarned();
            }
        }
        this.rewardView.close();
    }

    @Override
    public void onError(String str) {
        Logger2.error("RewardView dynamic_adm error: " + str);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("error", str);
        // Sends the error text under the key "error" in a play-fail broadcast for this ad id, then
        // closes the view.
        Broadcaster.send(this.rewardView.adInfo.getAdId(), hashMap, "action.reward.video.play.fail", 0);
        this.rewardView.close();
    }
}
