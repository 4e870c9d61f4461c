/*
 * Connects the AdSdk ad library to this app's mediation layer. init configures and starts the SDK
 * on a pool thread. The load methods request splash, interstitial, native express, banner or
 * reward ads, report each outcome through HttpUtils and pass a price to a NewLoadItemListener.
 * Each load writes its request data into shared fields, clears isCallBack and arms a three-second
 * timeout on the main-thread handler, so the first of the SDK callbacks or the timeout is the one
 * that reports. A kept ad object serves the matching show and destroy methods, and biddingSuccess
 * or biddingFail later report the auction result for the format of the latest load, so one
 * instance tracks one request at a time.
 */
package cj.mobile.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cj.mobile.CJMobileAd;
import cj.mobile.listener.CJBannerListener;
import cj.mobile.listener.CJInterstitialListener;
import cj.mobile.listener.CJNativeExpressListener;
import cj.mobile.listener.CJRewardListener;
import cj.mobile.listener.CJSplashListener;
import cj.mobile.utils.AdType;
import cj.mobile.utils.Common;
import cj.mobile.utils.HttpUtils;
import cj.mobile.utils.LogUtils;
import cj.mobile.utils.NewLoadItemListener;
import cj.mobile.utils.PhoneUtils;
import cj.mobile.utils.Utils;

import cn.jy.ad.sdk.AdSdk;
import cn.jy.ad.sdk.jyapi.JyBanner;
import cn.jy.ad.sdk.jyapi.JyInterstitial;
import cn.jy.ad.sdk.jyapi.JyNativeExpress;
import cn.jy.ad.sdk.jyapi.JyRewardVideo;
import cn.jy.ad.sdk.jyapi.JySplash;
import cn.jy.ad.sdk.jycfg.AdCode;
import cn.jy.ad.sdk.jycfg.JyConfig;
import cn.jy.ad.sdk.jycfg.ctr.CustomController;
import cn.jy.ad.sdk.jyinter.JyAdNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JYSDK {
    /**
     * Loaded ad objects, one field per format. Each is set when its load callback delivers a
     * non-null ad, even if the bidding check then rejects it, and is read by the show, destroy and
     * bidding report methods.
     */
    public JySplash splash;
    public JyInterstitial interstitial;
    /**
     * Platform tag passed to HttpUtils reports and listener callbacks; the show and click reports
     * pass the literal "jy" instead.
     */
    public final String plat = "jy";
    /**
     * Serves as both input and output. Before a bidding load it holds the floor the eCPM must
     * reach, and otherwise the fixed price. After a successful load it holds the net price handed
     * to onLoad, after the bidding eCPM and the deduction are applied.
     */
    public int priceCpm;
    /**
     * Deduction in ten-thousandths taken off priceCpm on success, so 500 turns 1000 into 950 and 0
     * leaves the price unchanged.
     */
    public int deduct;
    public String cjPosId;
    public String requestId;
    public boolean isBidding;
    /**
     * Inverted into setMute for the interstitial, native express, banner and reward loads. Its
     * default of false makes those requests ask for muted ads.
     */
    public boolean isVideoSound = false;
    public NewLoadItemListener listener;
    public Context context;
    public String extend;
    public boolean isServiceShow;
    /**
     * Guard shared by the timeout handler and every load callback. Whichever handles a request
     * first sets it, and each later one returns early, so a request reports once. Each load resets
     * it to false.
     */
    public boolean isCallBack;
    /**
     * Sent as lossReason by biddingFail. It starts at 1, and load errors and timeouts set it to 2;
     * no code in this class sets it back to 1.
     */
    public int loss = 1;
    public String userId;
    /**
     * Format of the latest load. biddingSuccess and biddingFail use it to choose which ad object
     * receives the report.
     */
    public int adType;
    public String posId;
    public String adTypeStr;
    /**
     * Set from the reward load callback and used by showReward and the bidding reports.
     */
    public JyRewardVideo rewardVideo;
    /**
     * Loader created anew from the current context for each request.
     */
    public JyAdNative jyAdNative;
    public JyBanner banner;
    public JyNativeExpress nativeExpressAd;

    // Reports a timeout if no load callback arrived in time.
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries the position id of the load that armed it, and that id is used
            // for the log line and the error report.
            String jyId = (String) msg.obj;
            // A load callback already handled this request, so the timeout does nothing.
            if (isCallBack) {
                return;
            }
            isCallBack = true;
            // Same loss value that load errors set, later sent as lossReason by biddingFail.
            loss = 2;
            LogUtils.logV(adTypeStr, "jy-" + jyId + "----timeOut");
            HttpUtils.httpTaskError("jy", jyId, requestId, "timeOut");
            listener.onError("jy", jyId);
        }
    };

    public int getPriceCpm() {
        return priceCpm;
    }

    /**
     * Setters return this so settings can be chained before a load call.
     */
    public JYSDK setIsVideoSound(boolean isVideoSound) {
        this.isVideoSound = isVideoSound;
        return this;
    }

    public boolean isBidding() {
        return isBidding;
    }

    /**
     * A successful load overwrites this value with the net price, so it holds the caller's value
     * only until the next success.
     */
    public JYSDK setPriceCpm(int priceCpm) {
        this.priceCpm = priceCpm;
        return this;
    }

    public JYSDK setIsBidding(boolean isBidding) {
        this.isBidding = isBidding;
        return this;
    }

    /**
     * userId is sent with every show and click report made by the interaction listeners.
     */
    public JYSDK setInfo(String userId, String extend) {
        this.userId = userId;
        this.extend = extend;
        return this;
    }

    public JYSDK setDeduct(int deduct) {
        this.deduct = deduct;
        return this;
    }

    public JYSDK setIsServiceShow(boolean isServiceShow) {
        this.isServiceShow = isServiceShow;
        return this;
    }

    /**
     * Returns at once, because initialization runs on Common.fixedThreadPool.
     * Common.isInitSuccessJY becomes 1 or 2 only when AdSdk.start calls back, so loads made before
     * that point meet an SDK whose start has not finished.
     */
    public void init(final Context context, final String appKey) {
        Common.fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long timeNew = System.currentTimeMillis();
                String value;
                // The shake switch reaches the SDK as the string "1" or "0" under the key shakable
                // in the extra user data.
                if (!Common.isOpenShake) {
                    value = "0";
                } else {
                    value = "1";
                }
                Map<String, Object> map = new HashMap<>();
                map.put("shakable", value);
                // limitPersonalAds follows Common.offPersonal, and the CustomController below
                // decides which device data the SDK may read or is handed directly.
                AdSdk.init(context, new JyConfig.Builder().appId(appKey).limitPersonalAds(Common.offPersonal).setExtraUserData(map).customController(new CustomController() {

                    @Override
                    public List<String> getInstalledPackages() {
                        // Under privacy compliance the SDK receives package names taken from
                        // CJMobileAd's app list, which is an empty list when that app list is
                        // null. Otherwise null is returned.
                        if (Common.privacyCompliance) {
                            List<String> packageList = new ArrayList<>();
                            if (CJMobileAd.getAppList() != null)
                                for (int i = 0; i < CJMobileAd.getAppList().size(); i++) {
                                    // Each entry of the app list is cast to PackageInfo, so the
                                    // list must hold only PackageInfo objects.
                                    packageList.add(((PackageInfo) CJMobileAd.getAppList().get(i)).packageName);
                                }
                            return packageList;
                        }

                        return null;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        // Android ID access is always refused here, whatever the privacy flags
                        // say.
                        return false;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        // Location and phone state are allowed only while privacy compliance is
                        // off.
                        return !Common.privacyCompliance;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return !Common.privacyCompliance;
                    }

                    @Override
                    public boolean isCanReadInstalledPackages() {
                        // Reading installed packages and using OAID follow their own Common flags,
                        // independent of privacyCompliance.
                        return Common.isCanUseAppList;
                    }

                    @Override
                    public boolean isCanUseOaid() {
                        return Common.isCanGetOaid;
                    }

                    @Override
                    public String getImei() {
                        // The identifier getters read through PhoneUtils with the context given to
                        // init.
                        return PhoneUtils.getImei(context);
                    }

                    @Override
                    public String getAndroidId() {
                        return PhoneUtils.getAndroidId(context);
                    }

                    @Override
                    public String getOaid() {
                        return PhoneUtils.getOaid(context);
                    }
                }).build());
                // start is called on the same pool thread right after init. Its callbacks only
                // record the outcome in a shared flag and notify no listener.
                AdSdk.start(new AdSdk.Callback() {
                    @Override
                    public void onSuccess() {
                        Common.isInitSuccessJY = 1;
                    }

                    @Override
                    public void onFail(int code, String message) {
                        Common.isInitSuccessJY = 2;
                    }
                });

                long timeUpdate = System.currentTimeMillis();
                // Logs the SDK version and the milliseconds from before init until start returned;
                // for example, timeNew 1000 and timeUpdate 1120 log 120.
                LogUtils.logV("init-qy", "version-" + AdSdk.getAdManager().getSdkVersion() + ":" + (timeUpdate - timeNew));
            }
        });
    }

    /**
     * Requests one splash ad with an accepted image size of width by height. The outcome reaches
     * listener as onLoad with the net price or as onError, and later display events go to
     * cjSplashListener.
     */
    public void loadSplash(final Context context, final String cjPosId, final String requestId, final String jyId, int width, int height, final CJSplashListener cjSplashListener, final NewLoadItemListener listener) {
        // The shared fields are overwritten before any check, so from here on the timeout and the
        // bidding reports refer to this request.
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = requestId;
        this.posId = jyId;
        this.context = context;
        this.adType = AdType.Splash;
        this.adTypeStr = "splash";
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", "jy-" + jyId);
        // The request is reported before the context check, so a null context yields a request
        // report followed by an error report.
        HttpUtils.httpTaskRequest(plat, jyId, requestId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, jyId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + jyId + "-" + "context=null");
            if (listener != null) {
                listener.onError(plat, jyId);
            }
            return;
        }
        // Clear the guard and drop any pending timeout from an earlier load before arming a new
        // three-second one. Without the remove, an old timeout could fire while the guard is false
        // and report an error against this request.
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = jyId;
        handler.sendMessageDelayed(msg, 3000);
        jyAdNative = AdSdk.getAdManager().createAdNative(context);
        AdCode adCode = new AdCode.Builder().setCodeId(jyId).setImgAcceptedSize(width, height).build();
        jyAdNative.loadSplashAd(adCode, new JyAdNative.SplashAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                // A timeout or an earlier callback already reported, so this late error is
                // dropped.
                if (isCallBack) {
                    return;
                }
                loss = 2;
                LogUtils.logV("splash", "jy-" + jyId + "-" + i + "-" + s);
                isCallBack = true;
                HttpUtils.httpTaskError(plat, jyId, requestId, i);
                if (listener != null) {
                    listener.onError(plat, jyId);
                }
            }

            @Override
            public void onSplashAdLoad(JySplash jySplash) {
                if (isCallBack) {
                    return;
                }
                isCallBack = true;
                // isCallBack is set before the null check, so a null ad still makes the pending
                // timeout return without reporting.
                if (jySplash == null) {
                    HttpUtils.httpTaskError(plat, jyId, requestId, "AD=null");
                    LogUtils.logV(adTypeStr, plat + "-" + jyId + "-" + "AD=null");
                    if (listener != null) {
                        listener.onError(plat, jyId);
                    }
                    return;
                }
                splash = jySplash;
                // In bidding mode the ad's eCPM must reach the floor held in priceCpm. With a
                // floor of 800, an eCPM of 750 is rejected with an error, while 1000 replaces
                // priceCpm and continues.
                if (isBidding) {
                    int ecpm = splash.getEcpm();
                    if (ecpm < priceCpm) {
                        HttpUtils.httpTaskError(plat, jyId, requestId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, "jy-" + jyId + "-bidding-eCpm<后台设定");
                        if (listener != null) {
                            listener.onError(plat, jyId);
                        }
                        return;
                    } else {
                        priceCpm = ecpm;
                    }
                }
                // The interaction listener reads priceCpm when each event fires. By then the
                // deduction below has been applied, so show and click reports carry the net price.
                splash.setAdInteractionListener(new JySplash.AdInteractionListener() {
                    @Override
                    public void onAdExposure() {
                    }

                    @Override
                    public void onAdClicked() {
                        if (cjSplashListener != null) {
                            cjSplashListener.onClick();
                        }
                        HttpUtils.httpTaskClick(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId);
                    }

                    @Override
                    public void onAdClose() {
                        if (cjSplashListener != null) {
                            cjSplashListener.onClose();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (cjSplashListener != null) {
                            cjSplashListener.onShow();
                        }
                        String adRequestId;
                        try {
                            // The SDK's own request id comes from the ad's extra info. A null map
                            // or any exception falls back to "unknown", while a map without the
                            // key yields null.
                            Map<String, Object> map = splash.getExtraInfo();
                            if (map != null) {
                                adRequestId = (String) map.get("request_id");
                            } else {
                                adRequestId = "unknown";
                            }
                        } catch (Exception exception) {
                            adRequestId = "unknown";
                        }
                        HttpUtils.httpTaskShow(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId, adRequestId, "", "");
                    }
                });
                // Applies the deduction in ten-thousandths and truncates toward zero. priceCpm
                // 1000 with deduct 500 gives 950, and 999 with deduct 500 gives 949 from 949.05.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.00));
                // The success report goes out before onLoad, and both carry the same net price.
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, jyId, requestId, "", "");
                if (listener != null) {
                    listener.onLoad(plat, jyId, priceCpm);
                }
            }
        });
    }

    /**
     * Does nothing unless a splash ad was kept; otherwise the container is handed straight to the
     * SDK.
     */
    public void showSplash(final ViewGroup container) {
        if (splash != null) {
            splash.showAd(container);
        }
    }

    public void destroySplash() {
        if (splash != null) {
            splash.destroy();
        }
    }

    /**
     * Follows the same flow as loadSplash, with no size and with sound set by isVideoSound. In
     * this signature jyId comes before requestId.
     */
    public void loadInterstitial(final Context context, final String cjPosId, final String jyId, final String requestId, final CJInterstitialListener cjInterstitialListener, final NewLoadItemListener listener) {
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = requestId;
        this.context = context;
        this.adType = AdType.Interstitial;
        this.posId = jyId;
        this.adTypeStr = "interstitial";
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", "jy-" + jyId);
        HttpUtils.httpTaskRequest(plat, jyId, requestId);
        // this.context was just assigned from the parameter, so this tests the argument.
        if (this.context == null) {
            HttpUtils.httpTaskError(plat, jyId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + jyId + "-" + "context=null");
            if (listener != null) {
                listener.onError(plat, jyId);
            }
            return;
        }
        // Same guard reset and timeout re-arm as in loadSplash, keeping one live timeout per
        // instance.
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = jyId;
        handler.sendMessageDelayed(msg, 3000);
        jyAdNative = AdSdk.getAdManager().createAdNative(this.context);
        // setMute gets the inverse of isVideoSound, so by default the interstitial loads muted.
        AdCode adCode = new AdCode.Builder().setCodeId(jyId).setMute(!isVideoSound).build();
        jyAdNative.loadInterstitialAd(adCode, new JyAdNative.InterstitialAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                if (isCallBack) {
                    return;
                }
                loss = 2;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, jyId, requestId, i);
                LogUtils.logV(adTypeStr, "jy-" + jyId + "-" + i + "---" + s);
                listener.onError(plat, jyId);
            }

            @Override
            public void onInterstitialAdLoad(JyInterstitial jyInterstitial) {
                if (isCallBack) {
                    return;
                }
                // The guard is set before the null check, so both a null ad and a bidding
                // rejection end the request without a later timeout report.
                isCallBack = true;
                if (jyInterstitial == null) {
                    LogUtils.logV(adTypeStr, "jy-" + jyId + "---ad=null");
                    HttpUtils.httpTaskError(plat, jyId, requestId, "ad=null");
                    listener.onError(plat, jyId);
                    return;
                }
                interstitial = jyInterstitial;
                // Same floor rule as the splash bidding check: below priceCpm is rejected,
                // otherwise the eCPM becomes the price.
                if (isBidding) {
                    int ecpm = interstitial.getEcpm();
                    if (ecpm < priceCpm) {
                        HttpUtils.httpTaskError(plat, jyId, requestId, "bidding-eCpm<后台设定");
                        LogUtils.logV("interstitial", "jy-" + jyId + "-" + "bidding-eCpm<后台设定");
                        if (listener != null) {
                            listener.onError(plat, jyId);
                        }
                        return;
                    } else {
                        priceCpm = ecpm;
                    }
                }
                // Click and show reports pass this.context from the instance, which holds the
                // context of the latest load.
                interstitial.setAdInteractionListener(new JyInterstitial.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (cjInterstitialListener != null)
                            cjInterstitialListener.onClick();
                        HttpUtils.httpTaskClick(JYSDK.this.context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId);
                    }

                    @Override
                    public void onAdClose() {
                        if (cjInterstitialListener != null) {
                            cjInterstitialListener.onClose();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (cjInterstitialListener != null) {
                            cjInterstitialListener.onShow();
                        }
                        String adRequestId;
                        try {
                            Map<String, Object> map = interstitial.getExtraInfo();
                            if (map != null) {
                                adRequestId = (String) map.get("request_id");
                            } else {
                                adRequestId = "unknown";
                            }
                        } catch (Exception exception) {
                            adRequestId = "unknown";
                        }
                        HttpUtils.httpTaskShow(JYSDK.this.context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId, adRequestId, "", "");
                    }
                });
                // Same deduction as the splash path: 2000 with deduct 1000 gives 1800.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.00));
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, jyId, requestId, "", "");
                if (listener != null) {
                    listener.onLoad(plat, jyId, priceCpm);
                }
            }
        });
    }

    /**
     * Shows the kept interstitial on the given activity, and does nothing if none was loaded.
     */
    public void showInterstitial(Activity activity) {
        if (interstitial != null) {
            interstitial.showAd(activity);
        }
    }

    public void destroyInterstitial() {
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    /**
     * Requests native express ads and keeps only the first. Unlike the other formats, success is
     * reported only after that ad renders, so the three-second timeout covers loading and
     * rendering together.
     */
    public void loadNativeExpress(final Context context, final String cjPosId, final String requestId, final String jyId, int width, int height, final CJNativeExpressListener cjNativeExpressListener, final NewLoadItemListener listener) {
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = requestId;
        this.posId = jyId;
        this.context = context;
        this.adType = AdType.NativeExpress;
        this.adTypeStr = "nativeExpress";
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", "jy-" + jyId);
        HttpUtils.httpTaskRequest(plat, jyId, requestId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, jyId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + jyId + "-" + "context=null");
            if (listener != null) {
                listener.onError(plat, jyId);
            }
            return;
        }
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = jyId;
        handler.sendMessageDelayed(msg, 3000);
        jyAdNative = AdSdk.getAdManager().createAdNative(context);
        // Only the width is passed as the accepted size, converted from pixels to dip, and the
        // height value sent is 0.
        AdCode adCode = new AdCode.Builder().setCodeId(jyId).setExpressViewAcceptedSize(Utils.px2dip(context, width), 0).setMute(!isVideoSound).build();
        jyAdNative.loadNativeExpressAd(adCode, new JyAdNative.NativeExpressAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                if (isCallBack) {
                    return;
                }
                LogUtils.logV("splash", "jy-" + jyId + "-" + i + "-" + s);
                isCallBack = true;
                loss = 2;
                HttpUtils.httpTaskError(plat, jyId, requestId, i);
                if (listener != null) {
                    listener.onError(plat, jyId);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<JyNativeExpress> list) {
                // An empty or null list fails here and sets isCallBack, so a later timeout does
                // not report a second error for the same request.
                if (list == null || list.size() == 0) {
                    if (isCallBack) {
                        return;
                    }
                    isCallBack = true;
                    LogUtils.logV(adTypeStr, "jy-" + jyId + "---list.size()=0");
                    HttpUtils.httpTaskError(plat, jyId, requestId, "list=null");
                    listener.onError(plat, jyId);
                    return;
                }
                // The guard is still false after a non-empty list. Only a render callback or the
                // timeout settles the request, so an ad that neither renders nor fails within
                // three seconds times out.
                nativeExpressAd = list.get(0);
                nativeExpressAd.setRenderListener(new JyNativeExpress.RenderListener() {
                    @Override
                    public void onRenderFail(View view, int i, String s) {
                        if (isCallBack) {
                            return;
                        }
                        isCallBack = true;
                        LogUtils.logV("splash", "jy-" + jyId + "-" + i + "-" + s);
                        isCallBack = true;
                        HttpUtils.httpTaskError(plat, jyId, requestId, i);
                        if (listener != null) {
                            listener.onError(plat, jyId);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (isCallBack) {
                            return;
                        }
                        isCallBack = true;
                        // The bidding check runs after rendering and reads the eCPM from the
                        // rendered ad.
                        if (isBidding) {
                            int ecpm = nativeExpressAd.getEcpm();
                            if (ecpm < priceCpm) {
                                HttpUtils.httpTaskError(plat, jyId, requestId, "bidding-eCpm<后台设定");
                                LogUtils.logV(adTypeStr, "jy-" + jyId + "-bidding-eCpm<后台设定");
                                if (listener != null) {
                                    listener.onError(plat, jyId);
                                }
                                return;
                            } else {
                                priceCpm = ecpm;
                            }
                        }
                        // The deduction is applied only on render success, for example 1200 with
                        // deduct 2500 gives 900.
                        priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.00));
                        HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, jyId, requestId, "", "");
                        if (listener != null) {
                            listener.onLoad(plat, jyId, priceCpm);
                        }
                    }
                });
                // Click, close and show events pass the rendered view to cjNativeExpressListener,
                // which is called without a null check and so must be non-null.
                nativeExpressAd.setAdInteractionListener(new JyNativeExpress.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        HttpUtils.httpTaskClick(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId);
                        cjNativeExpressListener.onClick(nativeExpressAd.getAdView());
                    }

                    @Override
                    public void onAdClose() {
                        cjNativeExpressListener.onClose(nativeExpressAd.getAdView());
                    }

                    @Override
                    public void onAdShow() {
                        String adRequestId;
                        try {
                            Map<String, Object> map = nativeExpressAd.getExtraInfo();
                            if (map != null) {
                                adRequestId = (String) map.get("request_id");
                            } else {
                                adRequestId = "unknown";
                            }
                        } catch (Exception exception) {
                            adRequestId = "unknown";
                        }
                        HttpUtils.httpTaskShow(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId, adRequestId, "", "");
                        cjNativeExpressListener.onShow(nativeExpressAd.getAdView());
                    }
                });
                // Both listeners are attached before render starts, so no render or interaction
                // event can arrive without a handler.
                nativeExpressAd.render();
            }
        });
    }

    /**
     * Returns the rendered ad's view, or null when no native express ad has been kept.
     */
    public View getNativeExpressView() {
        if (nativeExpressAd != null) {
            return nativeExpressAd.getAdView();
        }
        return null;
    }

    public void destroyNativeExpress() {
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
    }

    /**
     * Requests a banner with the width converted to dip as in loadNativeExpress. The banner counts
     * as loaded when the load callback delivers it, without waiting for a render.
     */
    public void loadBanner(final Context context, final String cjPosId, final String requestId, final String jyId, int width, int height, final CJBannerListener cjBannerListener, final NewLoadItemListener listener) {
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = requestId;
        this.posId = jyId;
        this.context = context;
        this.adType = AdType.Banner;
        this.adTypeStr = "banner";
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", "jy-" + jyId);
        HttpUtils.httpTaskRequest(plat, jyId, requestId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, jyId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + jyId + "-" + "context=null");
            if (listener != null) {
                listener.onError(plat, jyId);
            }
            return;
        }
        // Same guard reset and timeout re-arm as the other loads.
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = jyId;
        handler.sendMessageDelayed(msg, 3000);
        jyAdNative = AdSdk.getAdManager().createAdNative(context);
        AdCode adCode = new AdCode.Builder().setCodeId(jyId).setExpressViewAcceptedSize(Utils.px2dip(context, width), 0).setMute(!isVideoSound).build();
        jyAdNative.loadBannerAd(adCode, new JyAdNative.BannerAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                if (isCallBack) {
                    return;
                }
                loss = 2;
                LogUtils.logV(adTypeStr, "jy-" + jyId + "-" + i + "-" + s);
                isCallBack = true;
                HttpUtils.httpTaskError(plat, jyId, requestId, i);
                if (listener != null) {
                    listener.onError(plat, jyId);
                }
            }

            @Override
            public void onBannerAdLoad(JyBanner jyBanner) {
                if (isCallBack) {
                    return;
                }
                isCallBack = true;
                // A null banner ends the request with an error; listener is called without a null
                // check on this path.
                if (jyBanner == null) {
                    LogUtils.logV(adTypeStr, "jy-" + jyId + "---ad=null");
                    HttpUtils.httpTaskError(plat, jyId, requestId, "ad=null");
                    listener.onError(plat, jyId);
                    return;
                }
                banner = jyBanner;
                // Same floor rule as the other formats: the banner's eCPM must reach priceCpm or
                // the load fails.
                if (isBidding) {
                    int ecpm = banner.getEcpm();
                    if (ecpm < priceCpm) {
                        HttpUtils.httpTaskError(plat, jyId, requestId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, "jy-" + jyId + "-bidding-eCpm<后台设定");
                        if (listener != null) {
                            listener.onError(plat, jyId);
                        }
                        return;
                    } else {
                        priceCpm = ecpm;
                    }
                }
                banner.setAdInteractionListener(new JyBanner.AdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (cjBannerListener != null) {
                            cjBannerListener.onShow();
                        }
                        String adRequestId;
                        try {
                            Map<String, Object> map = banner.getExtraInfo();
                            if (map != null) {
                                adRequestId = (String) map.get("request_id");
                            } else {
                                adRequestId = "unknown";
                            }
                        } catch (Exception exception) {
                            adRequestId = "unknown";
                        }
                        HttpUtils.httpTaskShow(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId, adRequestId, "", "");
                    }

                    @Override
                    public void onAdClicked() {
                        if (cjBannerListener != null) {
                            cjBannerListener.onClick();
                        }
                        HttpUtils.httpTaskClick(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId);
                    }

                    @Override
                    public void onAdClose() {
                        if (cjBannerListener != null) {
                            cjBannerListener.onClose();
                        }
                    }
                });
                // Same deduction as the other formats before the success report and onLoad.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.00));
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, jyId, requestId, "", "");
                if (listener != null) {
                    listener.onLoad(plat, jyId, priceCpm);
                }
            }
        });
    }

    /**
     * Replaces everything in the container with the kept banner's view; with no banner the
     * container is left as it is.
     */
    public void showBanner(ViewGroup bannerContainer) {
        if (banner != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(banner.getAdView());
        }
    }

    public void destroyBanner() {
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Requests a rewarded video muted according to isVideoSound. The reward reaches
     * cjRewardListener through onIncentive, and the show report is sent on exposure.
     */
    public void loadReward(final Context context, final String cjPosId, final String jyId, final String requestId, final CJRewardListener cjRewardListener, final NewLoadItemListener listener) {
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = requestId;
        this.posId = jyId;
        this.context = context;
        this.adType = AdType.Reward;
        this.adTypeStr = "reward";
        LogUtils.logV(isBidding ? "reward-load-bidding" : "reward-load", "jy-" + jyId);
        HttpUtils.httpTaskRequest(plat, jyId, requestId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, jyId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + jyId + "-" + "context=null");
            if (listener != null) {
                listener.onError(plat, jyId);
            }
            return;
        }
        // Same guard reset and three-second timeout as the other loads.
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = jyId;
        handler.sendMessageDelayed(msg, 3000);
        jyAdNative = AdSdk.getAdManager().createAdNative(this.context);
        AdCode adCode = new AdCode.Builder().setCodeId(jyId).setMute(!isVideoSound).build();
        jyAdNative.loadRewardVideoAd(adCode, new JyAdNative.RewardVideoAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                if (isCallBack) {
                    return;
                }
                isCallBack = true;
                loss = 2;
                LogUtils.logV(adTypeStr, "jy-" + jyId + "-" + i + "-" + s);
                HttpUtils.httpTaskError(plat, jyId, requestId, i);
                listener.onError(plat, jyId);
            }

            @Override
            public void onRewardVideoAdLoad(JyRewardVideo jyRewardVideo) {
                if (isCallBack) {
                    return;
                }
                isCallBack = true;
                if (jyRewardVideo == null) {
                    LogUtils.logV(adTypeStr, "jy-" + jyId + "-" + "ad=null");
                    HttpUtils.httpTaskError(plat, jyId, requestId, "ad=null");
                    listener.onError(plat, jyId);
                    return;
                }
                rewardVideo = jyRewardVideo;
                // Same floor rule as the other formats: an eCPM below priceCpm fails the load,
                // otherwise it becomes the price.
                if (isBidding) {
                    int ecpm = rewardVideo.getEcpm();
                    if (ecpm < priceCpm) {
                        HttpUtils.httpTaskError(plat, jyId, requestId, "bidding-eCpm<后台设定");
                        LogUtils.logV("reward", "jy-" + jyId + "-" + "bidding-eCpm<后台设定");
                        if (listener != null) {
                            listener.onError(plat, jyId);
                        }
                        return;
                    } else {
                        priceCpm = ecpm;
                    }
                }
                rewardVideo.setAdInteractionListener(new JyRewardVideo.AdInteractionListener() {
                    @Override
                    public void onAdSkip() {
                        if (cjRewardListener != null) {
                            cjRewardListener.onSkip();
                        }
                    }

                    // For this format the show report and onShow come from onAdExposure rather
                    // than onAdShow, and the report is sent before the listener is told.
                    @Override
                    public void onAdExposure() {
                        String adRequestId;
                        try {
                            Map<String, Object> map = rewardVideo.getExtraInfo();
                            if (map != null) {
                                adRequestId = (String) map.get("request_id");
                            } else {
                                adRequestId = "unknown";
                            }
                        } catch (Exception exception) {
                            adRequestId = "unknown";
                        }
                        HttpUtils.httpTaskShow(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId, adRequestId, "", "");
                        if (cjRewardListener != null) {
                            cjRewardListener.onShow();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (cjRewardListener != null) {
                            cjRewardListener.onClick();
                        }
                        HttpUtils.httpTaskClick(context, cjPosId, "jy", jyId, priceCpm, deduct, userId, requestId);
                    }

                    @Override
                    public void onAdClose() {
                        if (cjRewardListener != null) {
                            cjRewardListener.onClose();
                        }
                    }

                    @Override
                    public void onPlayComplete() {
                    }

                    @Override
                    public void onPlayError(int i, String s) {
                        if (cjRewardListener != null) {
                            cjRewardListener.onVideoError();
                        }
                    }

                    // onIncentive is the reward event and maps to onReward.
                    @Override
                    public void onIncentive() {
                        if (cjRewardListener != null) {
                            cjRewardListener.onReward();
                        }
                    }
                });
                // Same deduction as the other formats, for example 1000 with deduct 0 stays 1000.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.00));
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, jyId, requestId, "", "");
                if (listener != null) {
                    listener.onLoad(plat, jyId, priceCpm);
                }
            }
        });
    }

    /**
     * Shows the kept reward video on the activity, and does nothing if none was loaded.
     */
    public void showReward(Activity activity) {
        if (rewardVideo != null) {
            rewardVideo.showAd(activity);
        }
    }

    /**
     * Reports a won auction to the ad kept for the latest load's format, sending lossPrice under
     * the key lossPrice. Nothing is sent when bidding is off or that ad is null.
     */
    public void biddingSuccess(int lossPrice) {
        if (isBidding) {
            Map<String, Object> map = new HashMap<>();
            map.put("lossPrice", lossPrice);
            if (adType == AdType.Splash) {
                if (splash != null) {
                    splash.reportBiddingSuccess(map);
                }
            } else if (adType == AdType.Interstitial) {
                if (interstitial != null) {
                    interstitial.reportBiddingSuccess(map);
                }
            } else if (adType == AdType.Reward) {
                if (rewardVideo != null) {
                    rewardVideo.reportBiddingSuccess(map);
                }
            } else if (adType == AdType.NativeExpress) {
                if (nativeExpressAd != null) {
                    nativeExpressAd.reportBiddingSuccess(map);
                }
            } else if (adType == AdType.Banner) {
                if (banner != null) {
                    banner.reportBiddingSuccess(map);
                }
            }
        }
    }

    /**
     * Reports a lost auction with the winning price, the current loss value and a numeric id
     * derived from type. Nothing is sent when bidding is off or the ad for the latest format is
     * null.
     */
    public void biddingFail(int winPrice, String type) {
        if (isBidding) {
            Map<String, Object> map = new HashMap<>();
            map.put("winPrice", winPrice);
            // lossReason is 1 unless a load error or timeout set loss to 2.
            map.put("lossReason", loss);
            int adnId;
            // The listed platform strings map to fixed ids and any other string gives 0. A null
            // type throws, because a switch on a String dereferences it.
            switch (type) {
                case "gdt": {
                    adnId = 2;
                    break;
                }
                case "csj": {
                    adnId = 3;
                    break;
                }
                case "ks": {
                    adnId = 4;
                    break;
                }
                case "bd": {
                    adnId = 5;
                    break;
                }
                case "sig": {
                    adnId = 11;
                    break;
                }
                default: {
                    adnId = 0;
                    break;
                }
            }
            map.put("adnId", adnId);
            // The ad chosen follows adType from the latest load, as in biddingSuccess.
            if (adType == AdType.Splash) {
                if (splash != null) {
                    splash.reportBiddingFail(map);
                }
            } else if (adType == AdType.Interstitial) {
                if (interstitial != null) {
                    interstitial.reportBiddingFail(map);
                }
            } else if (adType == AdType.Reward) {
                if (rewardVideo != null) {
                    rewardVideo.reportBiddingFail(map);
                }
            } else if (adType == AdType.NativeExpress) {
                if (nativeExpressAd != null) {
                    nativeExpressAd.reportBiddingFail(map);
                }
            } else if (adType == AdType.Banner) {
                if (banner != null) {
                    banner.reportBiddingFail(map);
                }
            }
        }
    }

}
