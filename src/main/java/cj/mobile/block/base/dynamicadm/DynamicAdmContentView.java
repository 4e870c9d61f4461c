/*
 * Hosts one WebView that renders an ad unit's dynamic HTML and passes its page events to a
 * caller's callback through a DynamicAdmBridge exposed as adBridge. load replaces any earlier
 * WebView, so the view holds at most one at a time. onResume and onPause forward lifecycle calls
 * to that WebView, while cleanup and releaseWebView destroy it. Errors found before or during
 * setup go through reportError, which, like the bridge, delivers them on the main thread.
 */
package cj.mobile.block.base.dynamicadm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cj.mobile.blk.AdUnit;
import cj.mobile.blk.AdWebView;
import cj.mobile.blk.CrashReporter;
import cj.mobile.blk.Logger2;

/**
 * 动态 ADM 内容视图，内部承载一个 {@link AdWebView}。
 */
public class DynamicAdmContentView extends FrameLayout {

    public AdWebView webView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DynamicAdmContentView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * 加载 dynamic_adm HTML 内容
     *
     * @param unit     包含 dynamic_adm 的单元
     * @param callback H5 渲染完成、关闭、点击、错误回调
     */
    public void load(AdUnit unit, DynamicAdmBridge.Callback callback) {
        try {
            // An absent unit or empty HTML is reported as an error and returns early, leaving any
            // current WebView in place.
            if (unit == null || TextUtils.isEmpty(unit.dynamicAdm)) {
                reportError(callback, "dynamic_adm is empty");
                return;
            }
            // Releases and detaches the previous WebView first, so each load owns exactly one new WebView.
            releaseWebView();
            removeAllViews();
            webView = new AdWebView(getContext());
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    if (Logger2.debugEnabled && consoleMessage != null) {
                        Logger2.debug("DynamicAdmContentView console: " + consoleMessage.message());
                    }
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            // A new bridge is created for each load, so the once-only render-ready and reward
            // latches reset with each new page.
            DynamicAdmBridge bridge = new DynamicAdmBridge(callback);
            webView.addJavascriptInterface(bridge, "adBridge");
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(webView, fparams);
            Logger2.debug("DynamicAdmContentView load dynamic_adm, creative_type=" + unit.creativeType);
            // A null base URL makes the page load as about:blank; the MIME type and UTF-8 encoding
            // are passed explicitly.
            webView.loadDataWithBaseURL(null, unit.dynamicAdm, "text/html", "UTF-8", null);
        } catch (Throwable e) {

            // Any failure during setup, including WebView construction, is logged, sent to the
            // crash reporter and then passed to the callback. When the throwable has no message, a
            // fixed text is used instead.
            Logger2.logError(e);
            CrashReporter.report(e);

            reportError(callback, e.getMessage() != null ? e.getMessage() : "load dynamic_adm failed");
        }
    }


    public void onResume() {
        Logger2.debug("DynamicAdmContentView onResume");
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        Logger2.debug("DynamicAdmContentView onPause");
        if (webView != null) {
            webView.onPause();
        }
    }

    public void cleanup() {
        Logger2.debug("DynamicAdmContentView cleanup");
        releaseWebView();
        removeAllViews();
    }

    /**
     * Stops, pauses and destroys the current WebView, then clears the field so that repeated calls
     * and later lifecycle calls do nothing. Failures from the WebView are only logged and do not
     * propagate.
     */
    public final void releaseWebView() {
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.loadUrl("");
                webView.onPause();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    /** 在主线程回调错误 */
    public final void reportError(DynamicAdmBridge.Callback callback, String message) {
        // A null callback drops the error. Otherwise the error is delivered inline on the main
        // thread, or posted there when called from another thread.
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onError(message);
        } else {
            mainHandler.post(() -> callback.onError(message));
        }
    }
}
