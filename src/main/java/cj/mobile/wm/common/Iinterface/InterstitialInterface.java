/*
 * Declares an interstitial contract over IBaseInterface, typed to itself, with load, a readiness
 * check, show on a Context, close, destroy and a map of ad info.
 */
package cj.mobile.wm.common.Iinterface;

import android.content.Context;

import cj.mobile.wm.common.Ibase.IBaseInterface;

import java.util.Map;

public interface InterstitialInterface extends IBaseInterface<InterstitialInterface> {

    void show(Context context);


    void destroy();

    void load();

    /**
     * 获取广告信息
     */
    Map getAdInfo();

    @Override
    boolean isReady();

    void close();


}
