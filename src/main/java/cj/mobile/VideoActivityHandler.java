/*
 * Contract between a video activity and its handler. bindActivity hands over the activity, its ad
 * callback and a shared click flag; the other methods relay lifecycle and window focus events.
 */
package cj.mobile;

import cj.mobile.fw.activity.PtgBaseVideoActivity;
import cj.mobile.fw.activity.PtgRewardVideoPortraitActivity$AdCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity 与 Handler 之间的通用回调接口。
 */
public interface VideoActivityHandler {
    /**
     * The click flag is an AtomicBoolean, so both sides read and set the same shared state.
     */
    void bindActivity(PtgBaseVideoActivity activity, PtgRewardVideoPortraitActivity$AdCallback callback, AtomicBoolean isClick);
    void pause();
    void resume();
    void finishAd();
    void release();
    void onWindowFocusChanged(boolean hasFocus);
}
