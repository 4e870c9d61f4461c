package cj.mobile.blk;

// Listener for ad events.
public class RewardListener implements BaseAdView.RewardCallback {

    public final RewardVideoPresenter presenter;

    public RewardListener(RewardVideoPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Listener methods
     */
    @Override
    public void onRewardEarned() {

        // Check if we have an ad unit.
        if (presenter.adUnit != null && presenter.adUnit.isRewardable()) {

            // Broadcast to listeners that the reward was earned.
            if (presenter.broadcastId != null) {
                // The event is sent only when a broadcast id exists; the tracking below still runs
                // without one.
                Broadcaster.send(presenter.broadcastId, "action.reward.video.get");
            }
            // Tracking is skipped quietly when no session manager is available.
            SessionManager sessionManager = RewardVideoPresenter.getSessionManager(presenter);
            if (sessionManager != null) {
                sessionManager.track(presenter.adUnit, "reward_get_succ");
            }

        }

    }

    @Override
    public void onRewardClosed() {
        // Closing only records state on the presenter; no broadcast or tracking is done here.
        presenter.setClosed(true);
    }

}
