/*
 * Holds the state of one native express ad: config, interaction controller, renderer, views and
 * listener. The constructor builds the controller and a renderer chosen by the config.
 * CloseClickListener later releases these and nulls them.
 */
package cj.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cj.mobile.adsdk.lib.interf.PtgNativeExpressAd;
import cj.mobile.adsdk.lib.model.AdSlot;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeAdSession {

    /**
     * The same AtomicBoolean is handed to the renderer in init, so both share one shown state.
     */
    public AtomicBoolean shown;
    public AdSlot slot;

    public AdData adConfig;
    public NativeAdInteraction controller;

    public AdRenderer renderer;

    public View view;
    public PtgNativeExpressAd.AdInteractionListener listener;
    public ViewGroup container;
    public List<View> viewList;
    public List<View> extraViews;

    public NativeAdSession(Context context, AdData adData, AdSlot adSlot) {
        shown = new AtomicBoolean(false);

        this.slot = adSlot;
        adConfig = adData;
        controller = new NativeAdInteraction(context, adData, adSlot);

        // adData must be non-null here. A native-render config gets NativeRenderer; any other gets
        // DefaultRenderer.
        if (adConfig.isNativeRender()) {
            renderer = new NativeRenderer();
        } else {
            renderer = new DefaultRenderer();
        }
        renderer.init(context, adData, shown);
    }
}
