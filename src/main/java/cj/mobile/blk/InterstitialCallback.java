/*
 * Bridges dynamic-template events to an InterstitialView. Render-ready runs the view's stored
 * callback, and a click is reported at its coordinates and then raised as event "2". Both close
 * and error close the view.
 */
package cj.mobile.blk;

import cj.mobile.block.base.dynamicadm.DynamicAdmBridge;

public class InterstitialCallback implements DynamicAdmBridge.Callback {
    public final InterstitialView view;

    public InterstitialCallback(InterstitialView view) {
        this.view = view;
    }

    @Override
    public void onRenderReady() {
        // 动态模板渲染就绪，执行回调
        if (view.renderReadyCallback != null) {
            view.renderReadyCallback.run();
        }
    }

    @Override
    public void onClick(int x, int y) {
        ClickReporter.dispatchClickAt(view.adData, x, y);
        view.onEvent("2");
    }

    @Override
    public void onClose(boolean showSkip) {
        // 记录上报
        if (view.getSessionManager() != null && showSkip) {
            view.getSessionManager().onSessionEvent(view.adData, "skip");
        }
        // 关闭广告
        view.close();
    }

    @Override
    public void onError(String errMsg) {
        Logger2.warn("InterstitialView dynamic_adm error: " + errMsg);
        view.close();
    }
}
