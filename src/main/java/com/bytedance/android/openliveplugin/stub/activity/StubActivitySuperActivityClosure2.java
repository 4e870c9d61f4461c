/*
 * Runnable that, when run, asks the live room service to record a window focus change for the
 * activity hosted by a StubActivity.SuperActivity, and does nothing if the service or the hosted
 * activity is absent.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import com.byazt.du.w;
import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.android.openliveplugin.LivePluginHelper;

class StubActivitySuperActivityClosure2 implements Runnable {
    /**
     * Read fresh on each run, so the values reported are those at execution time, not at
     * construction.
     */
    final StubActivity.SuperActivity superActivity;

    StubActivitySuperActivityClosure2(StubActivity.SuperActivity activity) {
        this.superActivity = activity;
    }

    @Override
    public void run() {
        IOuterLiveRoomService liveRoomService = LivePluginHelper.getLiveRoomService();
        // The null check on mTargetActivity is needed because getClass on it would otherwise
        // throw.
        if (liveRoomService != null && this.superActivity.mTargetActivity != null) {
            try {
                // Reports the window token and the hosted activity's class to the live room service
                liveRoomService.callExpandMethod("report_window_focus_change", JavaCallsUtils.getField(this.superActivity, "mToken"), this.superActivity.mTargetActivity.getClass().getCanonicalName());
            } catch (Throwable e) {
                // Failures of the call are absorbed here rather than propagating out of run.
                w.vf(e);
            }
        }
    }
}
