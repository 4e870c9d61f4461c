/*
 * Wraps a reward video ad listener and forwards each of its three callbacks through
 * ThreadUtil.runOnMainThread. Each argument is captured in a final parameter so the posted
 * Runnable can use it. A null delegate turns every callback into a no-op.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgRewardVideoAd;
import cj.mobile.adsdk.lib.model.AdError;
import cj.mobile.adsdk.lib.provider.PtgAdNative;
import cj.mobile.adsdk.lib.utils.ThreadUtil;

/**
 * 奖励视频监听包装器：所有回调经 ThreadUtil 转发给被包装的监听器
 */
public class MainThreadRewardListener implements PtgAdNative.RewardVideoAdListener {
    public final PtgAdNative.RewardVideoAdListener delegate;

    public MainThreadRewardListener(PtgAdNative.RewardVideoAdListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Unlike the other two callbacks, onError is not final, so a subclass can override it.
     */
    @Override
    public void onError(final AdError adError) {
        if (delegate != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                public void run() { delegate.onError(adError); }
            });
        }
    }

    @Override
    public final void onRewardVideoAdLoad(final PtgRewardVideoAd ptgRewardVideoAd) {
        if (delegate != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                public void run() { delegate.onRewardVideoAdLoad(ptgRewardVideoAd); }
            });
        }
    }

    @Override
    public final void onRewardVideoCached(final PtgRewardVideoAd ptgRewardVideoAd) {
        if (delegate != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                public void run() { delegate.onRewardVideoCached(ptgRewardVideoAd); }
            });
        }
    }
}
