/*
 * Native ad that wires caller-supplied listeners into the view and event flow inherited from
 * BaseNativeAd. EventForwarder, returned by getForwarder, dispatches ready events and notifies the
 * ViewListener. ViewStateListener, created through createStateListener, turns show, close, click
 * and expose callbacks into StateListener calls. The AdListener is attached only when a view is
 * created, so setAdListener must be called before createNativeView.
 */
package com.dalrilor.fusion;

import android.content.Context;

import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.ad3.ad.AdItemModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.ad3.ad.nativ.NativeModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.trace.AdTraceModel;

class NativeAdPresenter extends BaseNativeAd {
    private final EventForwarder forwarder;
    private StateListener stateListener;
    private NativeAdView.AdListener adListener;
    private ViewListener viewListener;

    protected NativeAdPresenter(Context context,
                                AdItemModel item,
                                RequestParams requestParams,
                                AdTraceModel baseTrace) {
        super(context, item, requestParams, baseTrace);
        forwarder = new EventForwarder();
    }

    @Override
    protected ViewState createStateListener() {
        return new ViewStateListener();
    }

    /**
     * Stops the inherited timer if one exists; calling this again has no effect on a null timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public EventCallback getForwarder() {
        return forwarder;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * The AdListener is copied onto the view only at creation, and only for NativeAdView
     * instances. A later setAdListener does not reach views that were already created.
     */
    @Override
    protected AdView createNativeView(String tag,
                                      int viewSize,
                                      NativeModel nativeModel,
                                      String userId) {
        AdView view = super.createNativeView(
            tag, viewSize, nativeModel, userId);
        if (view instanceof NativeAdView) {
            ((NativeAdView) view).setAdListener(adListener);
        }
        return view;
    }

    public void setAdListener(NativeAdView.AdListener listener) {
        adListener = listener;
    }

    private class EventForwarder implements EventCallback {
        /**
         * Every event is cast to ResponseEvent and handed to onResponse, which ignores it.
         */
        @Override
        public void onEvent(AdEvent event) {
            onResponse((ResponseEvent) event);
        }

        public void onResponse(ResponseEvent responseEvent) {
            // 不需要响应事件
        }

        @Override
        public void onAdReady(AdInfo adInfo) {
            eventDispatcher.dispatchAdEvent(adInfo,
                requestParams,
                getTrace());
            if (viewListener != null) {
                viewListener.notifyReady();
            }
        }
    }

    /**
     * Each callback does nothing when no StateListener is set, so events that arrive before
     * setStateListener are lost.
     */
    private class ViewStateListener extends EventAdapter.Base
        implements ViewEventCallback {
        @Override
        public void onShow(AdInfo ad) {
            if (stateListener != null) {
                stateListener.onShowState();
            }
        }

        @Override
        public void onClose(AdInfo ad) {
            if (stateListener != null) {
                stateListener.onCloseState();
            }
        }

        @Override
        public void onClick(AdInfo ad) {
            if (stateListener != null) {
                stateListener.onClickState();
            }
        }

        @Override
        public void onExpose(AdInfo ad) {
            if (stateListener != null) {
                stateListener.onExposeState();
            }
        }
    }
}
