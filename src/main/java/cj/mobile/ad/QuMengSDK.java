/*
 * Adapts one ad library, reached through AiClkAdManager, to this program's listener interfaces,
 * for native express, banner, interstitial, rewarded video, splash and self-rendered native ads.
 * Each load method stores its arguments in shared fields, reports the request, posts a 3-second
 * timeout on a main-thread Handler and fires a request whose callback fills adObject, priceCpm,
 * title, desc, imageUrl and resId. The isCallBack flag lets only the first of load success, load
 * failure or timeout reach the NewLoadItemListener. The matching show or bind method must run
 * after onLoad, since each reads adObject and the fields the load filled. biddingSuccess and
 * biddingFail then report the auction result on that same adObject.
 */
package cj.mobile.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cj.ad.ly.R;
import cj.mobile.CJMobileAd;
import cj.mobile.constants.RenderAdInfo;
import cj.mobile.listener.CJBannerListener;
import cj.mobile.listener.CJInterstitialListener;
import cj.mobile.listener.CJMediaListener;
import cj.mobile.listener.CJNativeExpressListener;
import cj.mobile.listener.CJRenderListener;
import cj.mobile.listener.CJRewardListener;
import cj.mobile.listener.CJSplashListener;
import cj.mobile.utils.AdType;
import cj.mobile.utils.Common;
import cj.mobile.utils.HttpUtils;
import cj.mobile.utils.LogUtils;
import cj.mobile.utils.NewLoadItemListener;
import cj.mobile.utils.PhoneUtils;
import cj.mobile.utils.Utils;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds one ad at a time: each load call overwrites the shared fields, so a second
 * load on the same instance replaces what the first stored and cancels its pending timeout.
 */
public class QuMengSDK {
    /**
     * Request object from the ad manager; it is set by most load methods and recreated by the
     * handler's retry path when the first creation returned null.
     */
    public IMultiAdRequest request;
    /**
     * The ad delivered by the latest successful load; every show, bind, bidding and destroy method
     * works on it.
     */
    public IMultiAdObject adObject;
    public Context context;
    public int width;
    public int height;
    public CJNativeExpressListener nativeExpressListener;
    /**
     * Holds the floor price set through setPriceCpm before a load, and is overwritten on load with
     * the reported price after the deduction, so it must be set again before the instance loads
     * another ad.
     */
    public int priceCpm;
    //渠道平台名
    public final String plat = "qm";
    public CJBannerListener bannerListener;
    public CJInterstitialListener interstitialListener;
    public CJRewardListener rewardListener;
    public CJSplashListener splashListener;
    /**
     * Runs on the main looper and handles two kinds of message: what == 111 retries request
     * creation, and any other message, posted with the position id in obj, is the load timeout.
     */
    public Handler handler;
    /**
     * Set to false at the start of each load, before any message is posted, and to true by
     * whichever outcome arrives first; later outcomes see true and return without calling the
     * listener.
     */
    public Boolean isCallBack;
    /**
     * Receives exactly one onLoad or onError per load call whose context is non-null, thanks to
     * the isCallBack guard.
     */
    public NewLoadItemListener listener;
    public String cjPosId;
    public String posId;
    /**
     * Request id of the current load, passed in as csjId or requestId and sent with every report
     * and with the reward signature.
     */
    public String requestId;
    /**
     * Share taken from the price, in ten-thousandths: a deduct of 500 keeps 9500/10000 of the
     * price.
     */
    public int deduct;
    public int adType;
    public String adTypeStr;
    public boolean isBidding;//是否参与bidding
    /**
     * Reason code later passed to lossNotice: every load resets it to "101", a timeout sets "104",
     * and an eCPM below the floor sets "100".
     */
    public String biddingErrorCode;
    public String title;
    public String desc;
    public String imageUrl;
    /**
     * Parameters kept only by loadInterstitial and loadSplash, so that the handler's retry can
     * invoke them again on a newly created request.
     */
    public AdRequestParam requestParam;
    public String resId;
    public CJRenderListener renderListener;
    /**
     * Filled by setBean after a render-native load and returned by getRenderAdInfo; the instance
     * is reused across loads, so fields a new ad does not set keep their old values.
     */
    public RenderAdInfo renderAdInfo = new RenderAdInfo();
    //奖励
    public String userId;
    public String extend;
    /**
     * When true, the server reward call is sent when the rewarded video is shown instead of when
     * the reward fires.
     */
    public boolean isServiceShow;//是否服务端验证

    public QuMengSDK() {
        // The handler is built in the constructor so that timeouts and retries run on the main
        // thread whichever thread calls load.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once an outcome has been delivered, both a pending retry and a pending timeout
                // are dropped here.
                if (isCallBack) return;
                // Retry path: createAdRequest may return null, so creation is attempted again
                // every 300 ms until it succeeds or the 3-second timeout sets isCallBack and stops
                // the loop.
                if (msg.what == 111) {
                    request = AiClkAdManager.getInstance().createAdRequest();
                    if (request != null) {
                        request.invokeADV(requestParam);
                    } else {
                        // A fresh Message is posted for each retry; the retry is not removed when
                        // it fires, only skipped later through isCallBack.
                        Message message = new Message();
                        message.what = 111;
                        handler.sendMessageDelayed(message, 300);
                    }
                } else {
                    // Timeout path: the position id travels in obj because the posId field may
                    // already belong to a later load by the time the message runs.
                    String posId = (String) msg.obj;
                    isCallBack = true;
                    biddingErrorCode = "104";
                    LogUtils.logV(adTypeStr, plat + "-" + posId + "----timeOut");
                    HttpUtils.httpTaskError(plat, posId, requestId, "timeOut");
                    listener.onError(plat, posId);
                }
            }
        };
    }

    /**
     * Must be called before a load, because the load callbacks and the bidding reports read
     * isBidding.
     */
    public QuMengSDK setIsBidding(boolean isBidding) {
        this.isBidding = isBidding;
        return this;
    }

    public QuMengSDK setIsServiceShow(boolean isServiceShow) {
        this.isServiceShow = isServiceShow;
        return this;
    }

    /**
     * 初始化
     */
    public void init(final Context context) {
        // Initialisation runs on the shared thread pool, so the method returns at once and
        // Common.isInitSuccessQM reads 1 only after that background task finishes.
        Common.fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long timeStart = System.currentTimeMillis();
                // Personal recommendation is configured before init, from the global
                // Common.offPersonal setting.
                offPersonal(Common.offPersonal);
                AiClkAdManager.getInstance().init(new QMConfig.Builder().customControl(
                        new QMCustomControl() {
                            @Override
                            public List<PackageInfo> getAppList() {
                                // When the library may not collect the app list itself, the list
                                // gathered by CJMobileAd is supplied; when it may collect it, null
                                // is returned.
                                if (!Common.isCanUseAppList) {
                                    return CJMobileAd.getAppList();
                                }
                                return null;
                            }

                            @Override
                            public String getDevImei() {
                                return PhoneUtils.getImei(context);
                            }

                            @Override
                            public String getAndroidId() {
                                return Common.androidId;
                            }

                            @Override
                            public String getOaid() {
                                return PhoneUtils.getOaid(context);
                            }

                            // Both the Android ID and the phone-state collection are allowed only
                            // while Common.privacyCompliance is false; boot state collection is
                            // always refused below.
                            @Override
                            public boolean isCanUseAndroidId() {
                                //是否允许应用采集AndroidId字段
                                return !Common.privacyCompliance;
                            }

                            @Override
                            public boolean isCanUseAppList() {
                                //是否允许应用采集应用列表
                                return Common.isCanUseAppList;
                            }

                            @Override
                            public boolean isCanUseBootId() {
                                //是否允许应用采集开机状态
                                return false;
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                //是否允许应用采集运营商信息、机型与系统版本号
                                return !Common.privacyCompliance;
                            }

                            @Override
                            public Map<String, Object> getCustomConfig() {
                                // A new map with one fixed entry is built on each call and handed
                                // to the library as custom configuration.
                                Map<String, Object> map = new HashMap<>();
                                map.put("lt_bt", "1");
                                return map;
                            }
                        }
                ).build(context));
                long timeEnd = System.currentTimeMillis();
                // The success flag and the shake switch are set after init returns, and the log
                // records the SDK version and how many milliseconds init took.
                Common.isInitSuccessQM = 1;
                AiClkAdManager.getInstance().setTwistSwitch(Common.isOpenShake);
                LogUtils.logV("init-qm", "version-" + AiClkAdManager.getSdkVersion() + ":" + (timeEnd - timeStart));
            }
        });
    }

    /**
     * The argument is inverted: passing true turns personal recommendation off.
     */
    public void offPersonal(boolean off) {
        AiClkAdManager.getInstance().setPersonalRecommend(!off);
    }

    public QuMengSDK setDeduct(int deduct) {
        this.deduct = deduct;
        return this;
    }

    /**
     * Returns null when no ad has loaded; otherwise inflates a layout and returns its inner
     * rl_native container, not the inflated root.
     */
    public View getNativeExpressView() {
        if (adObject == null) return null;
        // Inflated without a parent, so the caller decides where the returned container is
        // attached.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_hailiang_native_express, null);
        final ViewGroup viewGroup = root.findViewById(R.id.rl_native);
        adObject.setADStateListener(new IMultiAdObject.ADStateListener() {
            @Override
            public void onAdEvent(int eventCode, Bundle bundle) {
                // Only event code 2 is handled, and it is reported to the listener as a close of
                // the container.
                if (eventCode == 2) {
                    nativeExpressListener.onClose(viewGroup);
                }
            }
        });
        // Click and exposure each send a report with the current deducted priceCpm before
        // notifying the listener; a bind failure is ignored.
        adObject.bindView(viewGroup, new IMultiAdObject.ADEventListener() {
            @Override
            public void onAdClick() {
                HttpUtils.httpTaskClick(context, cjPosId, plat, posId, priceCpm, deduct, userId, requestId);
                nativeExpressListener.onClick(viewGroup);
            }

            @Override
            public void onADExposed() {
                HttpUtils.httpTaskShow(context, cjPosId, plat, posId, priceCpm, deduct, userId, requestId, getPrid(adObject), imageUrl, resId);
                nativeExpressListener.onShow(viewGroup);
            }

            @Override
            public void onAdFailed(String s) {
            }
        });
        return viewGroup;
    }

    /**
     * Loads a native express ad; onLoad then carries the deducted price and getNativeExpressView
     * builds the view from the stored ad.
     */
    public void loadNativeExpress(Context context, String cjPosId, String csjId, String posId, int width, int height, CJNativeExpressListener nativeExpressListener, NewLoadItemListener listener) {
        this.posId = posId;
        this.nativeExpressListener = nativeExpressListener;
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = csjId;
        this.context = context;
        adType = AdType.NativeExpress;
        adTypeStr = "nativeExpress";
        this.width = width;
        this.height = height;
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", plat + "-" + posId);
        // The request is reported before the context check, so a null context still shows up as a
        // request followed by an error.
        HttpUtils.httpTaskRequest(plat, posId, csjId);
        // A null context ends the load before isCallBack is reset and before any timeout is
        // posted.
        if (context == null) {
            HttpUtils.httpTaskError(plat, posId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-context=null");
            if (listener != null)
                listener.onError(plat, posId);
            return;
        }
        isCallBack = false;
        // Clears any timeout or retry left over from an earlier load on this instance, so it
        // cannot fire an error for this one.
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = posId;
        // Timeout of 3000 ms; if neither load callback arrives in that time, the handler reports
        // the error and marks the bidding code "104".
        handler.sendMessageDelayed(msg, 3 * 1000);
        biddingErrorCode = "101";
        request = AiClkAdManager.getInstance().createAdRequest();
        // The slot id is the library's position id, and the load callback below decides between
        // success and error for this request.
        AdRequestParam param = new AdRequestParam.Builder().adslotID(posId).adType(3).adLoadListener(new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject iMultiAdObject) {
                // A callback arriving after the timeout or after another outcome is ignored, so
                // the listener never receives two results.
                if (isCallBack) return;
                isCallBack = true;
                adObject = iMultiAdObject;
                // A null ad from the library is treated as a failure, without touching the price.
                if (adObject == null) {
                    HttpUtils.httpTaskError(plat, posId, csjId, "AD=null");
                    LogUtils.logV(adTypeStr, plat + "-" + posId + "-AD=null");
                    if (listener != null)
                        listener.onError(plat, posId);
                    return;
                }
                // Bidding uses the ad's eCPM only when it is positive; with zero eCPM, or without
                // bidding, the preset priceCpm is kept.
                if (isBidding && adObject.getECPM() > 0) {
                    int ecpm = adObject.getECPM();
                    // Floor check: for example, with a preset priceCpm of 800 and an eCPM of 600,
                    // the load fails with code "100"; with an eCPM of 1200 the price becomes 1200.
                    if (ecpm < priceCpm) {
                        biddingErrorCode = "100";
                        HttpUtils.httpTaskError(plat, posId, csjId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + posId + "-bidding-eCpm<后台设定");
                        if (listener != null)
                            listener.onError(plat, posId);
                        return;
                    }
                    priceCpm = ecpm;
                }
                // Deduction in ten-thousandths, truncated toward zero: a price of 1200 with a
                // deduct of 1000 gives (int)(1200 × 0.9) = 1080, and this deducted value is what
                // onLoad and all later reports carry.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));
                // Only the first image URL is kept; when the list is null or empty, imageUrl keeps
                // whatever it held before.
                if (adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0) {
                    imageUrl = adObject.getImageUrls().get(0);
                }
                title = adObject.getTitle();
                desc = adObject.getDesc();
                // The creative id is turned into a String by concatenation, which also covers a
                // numeric id.
                resId = adObject.getIdeaId() + "";
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, posId, csjId, imageUrl, resId);
                if (listener != null)
                    listener.onLoad(plat, posId, priceCpm);
            }

            @Override
            public void onAdFailed(String s) {
                if (isCallBack) return;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, posId, csjId, s);
                LogUtils.logV(adTypeStr, plat + "-" + posId + "-" + s);
                if (listener != null)
                    listener.onError(plat, posId);
            }
        }).build();
        // Without a request object this path fails at once instead of retrying; isCallBack is set
        // first so the pending timeout does not report a second error.
        if (request != null) {
            request.invokeADV(param);
        } else {
            isCallBack = true;
            HttpUtils.httpTaskError(plat, posId, csjId, "IMultiAdRequest=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-IMultiAdRequest=null");
            listener.onError(plat, posId);
        }
    }

    public int getPriceCpm() {
        return priceCpm;
    }

    /**
     * Sets the floor price in bidding mode, or the fixed price otherwise; it must come before the
     * load, because the load callback replaces the value with the deducted result.
     */
    public QuMengSDK setPriceCpm(int priceCpm) {
        this.priceCpm = priceCpm;
        return this;
    }

    /**
     * Loads a banner with the same slot type, timeout and price rules as the native express load;
     * showBanner later binds the stored ad into a container.
     */
    public void loadBanner(Context context, String cjPosId, String csjId, String posId, int width, int height, CJBannerListener bannerListener, NewLoadItemListener listener) {
        this.posId = posId;
        this.bannerListener = bannerListener;
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = csjId;
        this.context = context;
        adType = AdType.Banner;
        adTypeStr = "banner";
        this.width = width;
        this.height = height;
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", plat + "-" + posId);
        HttpUtils.httpTaskRequest(plat, posId, csjId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, posId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-context=null");
            if (listener != null)
                listener.onError(plat, posId);
            return;
        }
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = posId;
        handler.sendMessageDelayed(msg, 3 * 1000);
        biddingErrorCode = "101";
        request = AiClkAdManager.getInstance().createAdRequest();
        AdRequestParam param = new AdRequestParam.Builder().adslotID(posId).adType(3).adLoadListener(new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject iMultiAdObject) {
                if (isCallBack) return;
                isCallBack = true;
                adObject = iMultiAdObject;
                // Unlike the native express load, this callback reads the ad's eCPM without first
                // checking the ad for null.
                if (isBidding && adObject.getECPM() > 0) {
                    int ecpm = adObject.getECPM();
                    if (ecpm < priceCpm) {
                        biddingErrorCode = "100";
                        HttpUtils.httpTaskError(plat, posId, csjId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + posId + "-bidding-eCpm<后台设定");
                        if (listener != null)
                            listener.onError(plat, posId);
                        return;
                    }
                    priceCpm = ecpm;
                }
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));
                if (adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0) {
                    imageUrl = adObject.getImageUrls().get(0);
                }
                title = adObject.getTitle();
                desc = adObject.getDesc();
                resId = adObject.getIdeaId() + "";
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, posId, csjId, imageUrl, resId);
                if (listener != null)
                    listener.onLoad(plat, posId, priceCpm);
            }

            @Override
            public void onAdFailed(String s) {
                if (isCallBack) return;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, posId, csjId, s);
                LogUtils.logV(adTypeStr, plat + "-" + posId + "-" + s);
                if (listener != null)
                    listener.onError(plat, posId);
            }
        }).build();
        if (request != null) {
            request.invokeADV(param);
        } else {
            isCallBack = true;
            HttpUtils.httpTaskError(plat, posId, csjId, "IMultiAdRequest=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-IMultiAdRequest=null");
            listener.onError(plat, posId);
        }
    }

    /**
     * Loads an interstitial ad; the parameters are kept in requestParam so that a null request
     * object leads to retries instead of an immediate error.
     */
    public void loadInterstitial(Context context, final String cjPosId, final String posId, final String csjId, CJInterstitialListener interstitialListener, NewLoadItemListener listener) {
        this.posId = posId;
        this.interstitialListener = interstitialListener;
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = csjId;
        this.context = context;
        adType = AdType.Interstitial;
        adTypeStr = "interstitial";
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", plat + "-" + posId);
        HttpUtils.httpTaskRequest(plat, posId, csjId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, posId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-context=null");
            if (listener != null)
                listener.onError(plat, posId);
            return;
        }
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = posId;
        handler.sendMessageDelayed(msg, 3 * 1000);
        biddingErrorCode = "101";
        request = AiClkAdManager.getInstance().createAdRequest();
        // The chained assignment stores the same parameters in requestParam, which the handler's
        // 111 branch reuses.
        AdRequestParam param = requestParam = new AdRequestParam.Builder().adslotID(posId).adType(2).adLoadListener(new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject iMultiAdObject) {
                if (isCallBack) return;
                isCallBack = true;
                adObject = iMultiAdObject;
                if (adObject == null) {
                    HttpUtils.httpTaskError(plat, posId, csjId, "AD=null");
                    LogUtils.logV(adTypeStr, plat + "-" + posId + "-AD=null");
                    if (listener != null)
                        listener.onError(plat, posId);
                    return;
                }
                if (isBidding && adObject.getECPM() > 0) {
                    int ecpm = adObject.getECPM();
                    if (ecpm < priceCpm) {
                        biddingErrorCode = "100";
                        HttpUtils.httpTaskError(plat, posId, csjId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + posId + "-bidding-eCpm<后台设定");
                        listener.onError(plat, posId);
                        return;
                    }
                    priceCpm = ecpm;
                }
                if (adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0) {
                    imageUrl = adObject.getImageUrls().get(0);
                }
                title = adObject.getTitle();
                desc = adObject.getDesc();
                resId = adObject.getIdeaId() + "";
                // The deduction is applied after the creative fields are read, which gives the
                // same price as applying it first.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, posId, csjId, imageUrl, resId);
                listener.onLoad(plat, posId, priceCpm);
            }

            @Override
            public void onAdFailed(String s) {
                if (isCallBack) return;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, posId, csjId, s);
                LogUtils.logV("interstitial", plat + "-" + posId + "-" + s);
                listener.onError(plat, posId);
            }
        }).build();
        if (request != null) {
            request.invokeADV(param);
        } else {
            // Schedules the first retry 300 ms later; the 3-second timeout posted above still
            // limits the total wait.
            Message message = new Message();
            message.what = 111;
            handler.sendMessageDelayed(message, 300);
        }

    }

    /**
     * Binds the stored ad into the caller's container and does nothing if no ad has loaded.
     */
    public void showBanner(ViewGroup viewGroup) {
        if (adObject == null) return;
        adObject.setADStateListener(new IMultiAdObject.ADStateListener() {
            @Override
            public void onAdEvent(int eventCode, Bundle bundle) {
                // On event code 2 the container is emptied before the listener's onClose runs.
                if (eventCode == 2) {
                    if (viewGroup != null)
                        viewGroup.removeAllViews();
                    bannerListener.onClose();
                }
            }
        });
        adObject.bindView(viewGroup, new IMultiAdObject.ADEventListener() {
            @Override
            public void onAdClick() {
                HttpUtils.httpTaskClick(context, cjPosId, plat, posId, priceCpm, deduct, userId, requestId);
                bannerListener.onClick();
            }

            @Override
            public void onADExposed() {
                HttpUtils.httpTaskShow(context, cjPosId, plat, posId, priceCpm, deduct, userId, requestId, getPrid(adObject), imageUrl, resId);
                bannerListener.onShow();
            }

            @Override
            public void onAdFailed(String s) {
            }
        });
    }

    /**
     * Shows the loaded interstitial over the given activity; show and click reports use that
     * activity as their context, and a show failure is ignored.
     */
    public void showInterstitial(Activity activity) {
        if (adObject != null) {
            adObject.showInteractionAd(activity, new AdRequestParam.ADInteractionListener() {
                @Override
                public void onADExposed() {
                    HttpUtils.httpTaskShow(activity, cjPosId, plat, posId, priceCpm, deduct, userId, requestId, getPrid(adObject), imageUrl, resId);
                    if (interstitialListener != null)
                        interstitialListener.onShow();
                }

                @Override
                public void onAdClose(Bundle bundle) {
                    if (interstitialListener != null)
                        interstitialListener.onClose();
                }

                @Override
                public void onAdClick() {
                    HttpUtils.httpTaskClick(activity, cjPosId, plat, posId, priceCpm, deduct, userId, requestId);
                    if (interstitialListener != null)
                        interstitialListener.onClick();
                }

                @Override
                public void onAdFailed(String s) {
                }
            });
        }
    }

    /**
     * Loads a rewarded video; note that the posId and cjPosId arguments come in the opposite order
     * from the other load methods.
     */
    public void loadRewardVideo(Context context, String posId, String cjPosId, String csjId, CJRewardListener rewardListener, NewLoadItemListener listener) {
        this.cjPosId = cjPosId;
        this.posId = posId;
        this.requestId = csjId;
        this.rewardListener = rewardListener;
        this.listener = listener;
        this.context = context;
        adType = AdType.Reward;
        adTypeStr = "reward";
        LogUtils.logV(isBidding ? "reward-load-bidding" : "reward-load", plat + "-" + posId);
        HttpUtils.httpTaskRequest(plat, posId, csjId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, posId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-context=null");
            if (listener != null)
                listener.onError(plat, posId);
            return;
        }
        biddingErrorCode = "101";
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = posId;
        handler.sendMessageDelayed(msg, 3 * 1000);
        // The request is held in a local variable here, so the request field keeps whatever an
        // earlier load stored.
        IMultiAdRequest request = AiClkAdManager.getInstance().createAdRequest();
        AdRequestParam param = new AdRequestParam.Builder().adslotID(posId).adType(4).adLoadListener(new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject iMultiAdObject) {
                if (isCallBack) return;
                isCallBack = true;
                adObject = iMultiAdObject;
                if (adObject == null) {
                    HttpUtils.httpTaskError(plat, posId, csjId, "AD=null");
                    LogUtils.logV(adTypeStr, plat + "-" + posId + "-AD=null");
                    if (listener != null)
                        listener.onError(plat, posId);
                    return;
                }
                if (isBidding && adObject.getECPM() > 0) {
                    int ecpm = adObject.getECPM();
                    if (ecpm < priceCpm) {
                        biddingErrorCode = "100";
                        HttpUtils.httpTaskError(plat, posId, csjId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + posId + "-bidding-eCpm<后台设定");
                        if (listener != null)
                            listener.onError(plat, posId);
                        return;
                    }
                    priceCpm = ecpm;
                }
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));

                if (adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0) {
                    imageUrl = adObject.getImageUrls().get(0);
                }
                title = adObject.getTitle();
                desc = adObject.getDesc();
                resId = adObject.getIdeaId() + "";
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, posId, csjId, imageUrl, resId);
                if (listener != null)
                    listener.onLoad(plat, posId, priceCpm);
            }

            @Override
            public void onAdFailed(String s) {
                if (isCallBack) return;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, posId, csjId, s);
                LogUtils.logV(adTypeStr, plat + "-" + posId + "-" + s);
                if (listener != null)
                    listener.onError(plat, posId);
            }
        }).build();
        if (request != null) {
            request.invokeADV(param);
        } else {
            isCallBack = true;
            HttpUtils.httpTaskError(plat, posId, csjId, "IMultiAdRequest=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-IMultiAdRequest=null");
            listener.onError(plat, posId);
        }
    }

    /**
     * Plays the rewarded video if one has loaded; the reward is verified either at reward time or,
     * with isServiceShow set, about one second after the ad is shown.
     */
    public void showReward(final Activity activity) {
        if (adObject != null)
            adObject.showRewardVideo(activity, new AdRequestParam.ADRewardVideoListener() {
                @Override
                public void onSkippedVideo(Bundle bundle) {
                }

                @Override
                public void onVideoComplete(Bundle bundle) {
                    if (rewardListener != null) {
                        rewardListener.onVideoEnd();
                    }
                }

                @Override
                public void onReward(Bundle bundle) {
                    // Without server-side verification, and only for a non-empty userId, the
                    // server reward call is made when the library grants the reward.
                    if (!isServiceShow && userId != null && !userId.equals("")) {
                        long time = System.currentTimeMillis() / 1000;
                        // Signature input is the concatenation of cjPosId, requestId, the current
                        // Unix time in seconds, userId and the value from Common.getSecret(),
                        // hashed with MD5; the same time value is sent so the receiver can rebuild
                        // the hash.
                        String s = Utils.getMD5(cjPosId + requestId + time + userId + Common.getSecret());
                        new HttpUtils().httpRewardService(activity, time, cjPosId, userId, extend, requestId, s);
                    }
                    // The listener receives an MD5 of requestId plus the secret value, whichever
                    // verification mode is in use.
                    if (rewardListener != null)
                        rewardListener.onReward(Utils.getMD5(requestId + Common.getSecret()));
                }

                @Override
                public void onAdClose(Bundle bundle) {
                    if (rewardListener != null)
                        rewardListener.onClose();
                }

                @Override
                public void onVideoError(Bundle bundle) {
                }

                @Override
                public void onAdShow(Bundle bundle) {
                    HttpUtils.httpTaskShow(activity, cjPosId, plat, posId, priceCpm, deduct, userId, requestId, getPrid(adObject), imageUrl, resId);
                    if (rewardListener != null) {
                        rewardListener.onShow();
                        rewardListener.onVideoStart();
                    }
                    // In server verification mode the reward call is sent at show time, on the
                    // thread pool so that the one-second pause does not block the main thread.
                    if (isServiceShow && userId != null && !userId.equals("")) {
                        Common.fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the sleep is interrupted, the wait is cut short and the
                                    // reward call is still sent.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                                long time = System.currentTimeMillis() / 1000;
                                String s = Utils.getMD5(cjPosId + requestId + time + userId + Common.getSecret());
                                new HttpUtils().httpRewardService(activity, time, cjPosId, userId, extend, requestId, s);
                            }
                        });
                    }
                }

                @Override
                public void onAdClick(Bundle bundle) {
                    HttpUtils.httpTaskClick(activity, cjPosId, plat, posId, priceCpm, deduct, userId, requestId);
                    if (rewardListener != null)
                        rewardListener.onClick();
                }
            });
    }

    /**
     * Loads a splash ad; like the interstitial, it keeps its parameters in requestParam so that
     * request creation can be retried.
     */
    public void loadSplash(Context context, String cjPosId, final String posId, final String requestId, CJSplashListener splashListener, NewLoadItemListener listener) {
        this.splashListener = splashListener;
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.posId = posId;
        this.requestId = requestId;
        this.context = context;
        adType = AdType.Splash;
        adTypeStr = "splash";
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", plat + "-" + posId);
        HttpUtils.httpTaskRequest(plat, posId, requestId);
        if (this.context == null) {
            HttpUtils.httpTaskError(plat, posId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-context=null");
            if (listener != null)
                listener.onError(plat, posId);
            return;
        }
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = posId;
        biddingErrorCode = "101";
        handler.sendMessageDelayed(msg, 3 * 1000);
        request = AiClkAdManager.getInstance().createAdRequest();
        // The chained assignment lets the handler's 111 branch reuse these parameters on a newly
        // created request.
        AdRequestParam param = requestParam = new AdRequestParam.Builder().adslotID(posId).adType(6).adLoadListener(new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject iMultiAdObject) {
                if (isCallBack) return;
                isCallBack = true;
                adObject = iMultiAdObject;
                if (adObject == null) {
                    HttpUtils.httpTaskError(plat, posId, requestId, "AD=null");
                    LogUtils.logV(adTypeStr, plat + "-" + posId + "-AD=null");
                    if (listener != null)
                        listener.onError(plat, posId);
                    return;
                }
                if (isBidding && adObject.getECPM() > 0) {
                    int ecpm = adObject.getECPM();
                    if (ecpm < priceCpm) {
                        biddingErrorCode = "100";
                        HttpUtils.httpTaskError(plat, posId, requestId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + posId + "-bidding-eCpm<后台设定");
                        listener.onError(plat, posId);
                        return;
                    }
                    priceCpm = ecpm;
                }
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));
                if (adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0) {
                    imageUrl = adObject.getImageUrls().get(0);
                }
                title = adObject.getTitle();
                desc = adObject.getDesc();
                resId = adObject.getIdeaId() + "";
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, posId, requestId, imageUrl, resId);
                if (listener != null)
                    listener.onLoad(plat, posId, priceCpm);
            }

            @Override
            public void onAdFailed(String s) {
                if (isCallBack) return;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, posId, requestId, s);
                LogUtils.logV(adTypeStr, plat + "-" + posId + "-" + s);
                if (listener != null)
                    listener.onError(plat, posId);
            }
        }).build();
        if (request != null) {
            request.invokeADV(param);
        } else {
            // Retries request creation after 300 ms; the timeout posted above still ends the load
            // after 3 seconds if creation keeps failing.
            Message message = new Message();
            message.what = 111;
            handler.sendMessageDelayed(message, 300);
        }

    }

    /**
     * Shows the splash in the given container; show and click reports take their context from that
     * container.
     */
    public void showSplash(ViewGroup viewGroup) {
        if (adObject != null) {
            adObject.showSplashView(viewGroup, new IMultiAdObject.SplashEventListener() {
                // Both the countdown ending and the skip button are reported to the listener as
                // onClose, so it cannot tell the two apart.
                @Override
                public void onObTimeOver() {
                    if (splashListener != null)
                        splashListener.onClose();
                }

                @Override
                public void onObShow() {
                    HttpUtils.httpTaskShow(viewGroup.getContext(), cjPosId, plat, posId, priceCpm, deduct, userId, requestId, getPrid(adObject), imageUrl, resId);
                    if (splashListener != null)
                        splashListener.onShow();
                }

                @Override
                public void onObSkip() {
                    if (splashListener != null)
                        splashListener.onClose();
                }

                @Override
                public void onObClicked() {
                    HttpUtils.httpTaskClick(viewGroup.getContext(), cjPosId, plat, posId, priceCpm, deduct, userId, requestId);
                    if (splashListener != null)
                        splashListener.onClick();
                }
            });
        }
    }

    /**
     * Releases the stored ad and, for interstitials, also asks the manager to close the
     * interaction ad; adObject itself is not cleared.
     */
    public void destroy() {
        if (adObject != null) {
            adObject.destroy();
            if (adType == AdType.Interstitial) {
                AiClkAdManager.getInstance().closeInteractionAd(adObject);
            }
        }
    }

    /**
     * Returns the ad's request id, or "unknown" when reading it throws, so the show reports always
     * get a value.
     */
    public String getPrid(IMultiAdObject adObject) {
        String finalPrid = "unknown";
        try {
            finalPrid = adObject.getRequestId();
        } catch (Exception e) {
        }
        return finalPrid;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 获取大图
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getResId() {
        return resId;
    }

    /**
     * Loads an ad for self-rendering; on success setBean copies its fields into renderAdInfo
     * before onLoad fires.
     */
    public void loadRenderNative(final Context context, String cjPosId, String posId, String csjId, CJRenderListener renderListener, NewLoadItemListener listener) {
        this.posId = posId;
        this.renderListener = renderListener;
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = csjId;
        this.context = context;
        adType = AdType.RenderNative;
        adTypeStr = "renderNative";
        width = width;
        height = height;
        LogUtils.logV(isBidding ? adTypeStr + "-load-bidding" : adTypeStr + "-load", plat + "-" + posId);
        HttpUtils.httpTaskRequest(plat, posId, csjId);
        if (context == null) {
            HttpUtils.httpTaskError(plat, posId, csjId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-context=null");
            if (listener != null)
                listener.onError(plat, posId);
            return;
        }
        isCallBack = false;
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.obj = posId;
        handler.sendMessageDelayed(msg, 3 * 1000);
        biddingErrorCode = "101";
        request = AiClkAdManager.getInstance().createAdRequest();
        AdRequestParam param = new AdRequestParam.Builder().adslotID(posId).adType(3).adLoadListener(new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject iMultiAdObject) {
                if (isCallBack) return;
                isCallBack = true;
                adObject = iMultiAdObject;
                if (isBidding && adObject.getECPM() > 0) {
                    int ecpm = adObject.getECPM();
                    if (ecpm < priceCpm) {
                        biddingErrorCode = "100";
                        HttpUtils.httpTaskError(plat, posId, csjId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + posId + "-bidding-eCpm<后台设定");
                        if (listener != null)
                            listener.onError(plat, posId);
                        return;
                    }
                    priceCpm = ecpm;
                }
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));
                if (adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0) {
                    imageUrl = adObject.getImageUrls().get(0);
                }
                title = adObject.getTitle();
                desc = adObject.getDesc();
                resId = adObject.getIdeaId() + "";
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, posId, csjId, imageUrl, resId);
                // renderAdInfo is filled before onLoad, so the listener can read it through
                // getRenderAdInfo straight away.
                setBean(adObject);
                if (listener != null)
                    listener.onLoad(plat, posId, priceCpm);
            }

            @Override
            public void onAdFailed(String s) {
                if (isCallBack) return;
                isCallBack = true;
                HttpUtils.httpTaskError(plat, posId, csjId, s);
                LogUtils.logV(adTypeStr, plat + "-" + posId + "-" + s);
                if (listener != null)
                    listener.onError(plat, posId);
            }
        }).build();
        if (request != null) {
            request.invokeADV(param);
        } else {
            isCallBack = true;
            HttpUtils.httpTaskError(plat, posId, csjId, "IMultiAdRequest=null");
            LogUtils.logV(adTypeStr, plat + "-" + posId + "-IMultiAdRequest=null");
            listener.onError(plat, posId);
        }
    }

    /**
     * Copies the loaded ad's text, images, logo, material kind, button label and app details into
     * the shared renderAdInfo.
     */
    private void setBean(IMultiAdObject iMultiAdObject) {
        renderAdInfo.setTitle(iMultiAdObject.getTitle());
        renderAdInfo.setDesc(iMultiAdObject.getDesc());
        renderAdInfo.setImgListUrls(iMultiAdObject.getImageUrls());
        if (iMultiAdObject.getImageUrls() != null
                && iMultiAdObject.getImageUrls().size() > 0)
            renderAdInfo.setImgUrl(iMultiAdObject.getImageUrls().get(0));
        renderAdInfo.setAdIconUrl(iMultiAdObject.getQMLogo());
        // Maps the ad's material type to the renderAdInfo type: 3 gives 2, 4 or 9 gives 3, and
        // anything else gives 1.
        switch (iMultiAdObject.getMaterialType()) {
            case 3:
                renderAdInfo.setAdType(2);
                break;
            case 4:
            case 9:
                renderAdInfo.setAdType(3);
                break;
            default:
                renderAdInfo.setAdType(1);
                break;
        }
        // Interaction type 1 gets the "去查看" label; every other value gets "下载".
        if (iMultiAdObject.getInteractionType() == 1) {
            renderAdInfo.setButtonText("去查看");
        } else {
            renderAdInfo.setButtonText("下载");
        }
        renderAdInfo.setAppName(iMultiAdObject.getAppName());
        // The developer name and an empty version name are set only when app information is
        // present; otherwise the previous values remain.
        if (iMultiAdObject.getAppInformation() != null) {
            renderAdInfo.setAppAuthorName(iMultiAdObject.getAppInformation().getDevelopers());
            renderAdInfo.setAppVersionName("");
        }
        renderAdInfo.setAppIconUrl(iMultiAdObject.getAppLogoUrl());
    }

    /**
     * Valid only after a render-native load has reached onLoad.
     */
    public RenderAdInfo getRenderAdInfo() {
        return renderAdInfo;
    }

    /**
     * Exposes the raw loaded ad for callers that render it themselves.
     */
    public IMultiAdObject getRenderNativeData() {
        return adObject;
    }

    /**
     * Attaches click and exposure tracking to a container the caller built; the reports use the
     * posId, priceCpm and deduct passed in here rather than the fields, and the same container is
     * returned.
     */
    public View bindRenderView(final Context activity, final ViewGroup viewGroup, List<View> list, final String posId, final int priceCpm, final int deduct, final CJRenderListener renderListener) {
        adObject.bindEvent(viewGroup, list, new IMultiAdObject.ADEventListener() {
            @Override
            public void onADExposed() {
                String finalPrid = adObject.getRequestId();
                // Unlike the other show reports, this one sends empty strings for the user id,
                // image URL and creative id, and reads the request id without the getPrid
                // fallback.
                HttpUtils.httpTaskShow(activity, cjPosId, plat, posId, priceCpm, deduct, "", requestId, finalPrid, "", "");
                if (renderListener != null)
                    renderListener.onShow();
            }

            @Override
            public void onAdClick() {
                HttpUtils.httpTaskClick(activity, cjPosId, plat, posId, priceCpm, deduct, "", requestId);
                if (renderListener != null)
                    renderListener.onClick();
            }

            @Override
            public void onAdFailed(String s) {
            }
        });
        return viewGroup;
    }

    /**
     * 竞胜上报
     *
     * @param secPrice 第二名价格
     */
    public void biddingSuccess(int secPrice) {
        // Reports a win only in bidding mode with a loaded ad; the second price is converted back
        // to the pre-deduction value the library works in.
        if (isBidding && adObject != null) {
            // Undoes the deduction: a second price of 950 with a deduct of 500 becomes (int)(950 /
            // 0.95) = 1000.
            adObject.winNotice((int) (secPrice / ((10000.0 - deduct) / 10000.0)));
        }
    }

    /**
     * 竞败上报
     *
     * @param winEcpm 竞胜方价格
     * @param adn     竞胜方adn
     */
    public void biddingFail(int winEcpm, String adn) {
        // Reports a loss with the winner's price restored to its pre-deduction value, the reason
        // code from biddingErrorCode and the winner's network name.
        if (isBidding && adObject != null) {
            switch (adn) {
                case "bd":
                    adn = "baidu";
                    break;
                case "csj":
                    adn = "toutiao";
                    break;
                case "ks":
                    adn = "kuaishou";
                    break;
                case "qm":
                    adn = "qumeng";
                    break;
                // "gdt" is passed on unchanged; codes not listed here become "other".
                case "gdt":
                    break;
                case "sig":
                    adn = "sigmob";
                    break;
                default:
                    adn = "other";
                    break;
            }
            // Restores the winner's price the same way as biddingSuccess: with a deduct of 1000, a
            // winning price of 900 becomes (int)(900 / 0.9) = 1000.
            adObject.lossNotice((int) (winEcpm / ((10000.0 - deduct) / 10000.0)), biddingErrorCode, adn);
        }
    }

    /**
     * Forwards each of the ad's video states to the optional media listener, then adds the ad's
     * video view to the container; it requires a loaded ad.
     */
    public void bindMediaView(Context context, ViewGroup viewGroup, CJMediaListener listener) {
        View videoView = adObject.getVideoView(context);
        adObject.setOnMediaStateListener(new IMultiAdObject.MediaStateListener() {

            @Override
            public void onVideoReady() {
                if (listener != null) {
                    listener.onVideoReady();
                }
            }

            @Override
            public void onVideoStart() {
                if (listener != null) {
                    listener.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                if (listener != null) {
                    listener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                if (listener != null) {
                    listener.onVideoResume();
                }
            }

            @Override
            public void onVideoStop() {
                if (listener != null) {
                    listener.onVideoStop();
                }
            }

            @Override
            public void onVideoCompleted() {
                if (listener != null) {
                    listener.onVideoCompleted();
                }
            }
        });
        // The video view is added after the state listener is set.
        viewGroup.addView(videoView);
    }

    /**
     * 设置应用相关信息
     *
     * @param userId 用户id
     * @param extend 激励视频回调扩展字段
     */
    public QuMengSDK setInfo(String userId, String extend) {
        // Call before showReward, because the reward server call is sent only for a non-empty
        // userId and carries extend with it.
        this.userId = userId;
        this.extend = extend;
        return this;
    }

}
