package cj.mobile.blk;

/**
 * Listener for video events.
 */
public class RewardBroadcastListener implements RewardVideoView.RewardVideoCallback {

    public final RewardVideoDialog owner;

    public RewardBroadcastListener(RewardVideoDialog owner) {
        this.owner = owner;
    }

    /**
     * Events that occur in the video.
     */
    public void onRewardEarned() {
        // Check if we have an ad unit.

        if (owner.adUnit != null && owner.adUnit.isRewardable()) {

            // Call close method.
            owner.adView.finish();

            // Runs after the ad view is finished, so listeners hear of the reward once the view
            // has closed.
            broadcastRewardReceived();
        }
    }

    /**
     * Sends the reward event when a broadcast id exists and logs a warning otherwise; tracking
     * runs only when a presenter exists.
     */
    public void broadcastRewardReceived() {
        // Broadcast to listeners that the reward was earned.
        if (owner.broadcastId != null) {
            Broadcaster.send(owner.broadcastId, "action.reward.video.get");
        } else {
            Logger2.warn("Tried to broadcast a video event without a broadcast identifier to send to.");
        }

        if (owner.getPresenter() == null) {
            return;
        }
        owner.getPresenter().track(owner.adUnit, "reward_get_succ");
    }

}
