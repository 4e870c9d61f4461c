/*
 * Hosts a DynamicAdmContentView inside a base ad view. loadAd builds the content view, loads the
 * ad data with the stored callback, and fills the container with it. Pause, resume and release are
 * forwarded to the content view while it exists.
 */
package cj.mobile.blk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cj.mobile.block.base.dynamicadm.DynamicAdmBridge;
import cj.mobile.block.base.dynamicadm.DynamicAdmContentView;

/**
 * 动态模板视图
 * <p>
 * 包装 DynamicAdmContentView。
 */
public class DynamicAdmView extends BaseAdView {

    public DynamicAdmBridge.Callback callback;

    public DynamicAdmContentView admView;

    public DynamicAdmView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    public void loadAd(AdData divaudMap) {
        admView = new DynamicAdmContentView(getContext());
        // The callback field is read here at load time, so setDynamicAdmCallback has to run before
        // loadAd for the view to receive it.
        admView.load(divaudMap, callback);
        addView(admView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void pauseView() {
        if (admView != null) admView.onPause();
    }

    @Override
    public void resumeView() {
        if (admView != null) admView.onResume();
    }

    @Override
    public void releaseView() {
        if (admView != null) {
            admView.cleanup();
            // Nulling the reference after cleanup turns repeat releases and later pause or resume
            // calls into no-ops.
            admView = null;
        }
        contentView = null;
    }

    public void setDynamicAdmCallback(DynamicAdmBridge.Callback callback) {
        this.callback = callback;
    }
}
