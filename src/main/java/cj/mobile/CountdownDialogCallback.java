/*
 * Holds the controller, the watch time and the close callback that RewardSkipClickListener gives a
 * CountdownDialog when it opens one.
 */
package cj.mobile;

public final class CountdownDialogCallback implements CountdownDialog.Callback {
    public final RewardVideoController controller;
    /**
     * Despite the name, this holds the whole seconds watched at the moment of the skip click, not
     * a clock timestamp.
     */
    public final long startTime;
    public final RewardCallback callback;

    public CountdownDialogCallback(RewardVideoController controller, long startTime, RewardCallback callback) {
        this.controller = controller;
        this.startTime = startTime;
        this.callback = callback;
    }
}
