/*
 * Loads one icon ad through BHAdSdk and reports its outcome to the aggregation layer. init must
 * run first to set the server address, the device-parameter rules and the app id; the chained
 * setters then fix price, deduction, bidding and display options before loadIcon reads them.
 * loadIcon starts a three-second timeout on the main-thread handler and requests the ad, and
 * whichever of timeout, receive or failure comes first sets isCallBack and decides the single
 * onLoad or onError sent to the listener. Clicks, exposures and closes are reported and forwarded
 * to the icon listener independently of that flag.
 */
package cj.mobile.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import cj.mobile.listener.CJIconListener;
import cj.mobile.utils.AdType;
import cj.mobile.utils.Common;
import cj.mobile.utils.HttpUtils;
import cj.mobile.utils.LogUtils;
import cj.mobile.utils.NewLoadItemListener;
import cj.mobile.utils.PhoneUtils;

import com.hxad.sdk.ling.ic.bh.BHAdSdk;
import com.hxad.sdk.ling.ic.bh.ad.bean.BHAdInfo;
import com.hxad.sdk.ling.ic.bh.ad.impl.BHServiceAd;
import com.hxad.sdk.ling.ic.bh.ad.listener.BHBannerAdListener;
import com.hxad.sdk.ling.ic.bh.ad.listener.DeviceParamsController;
import com.hxad.sdk.ling.ic.bh.exception.BHAdError;

public class HicSDK {

    public final String plat = "hic";//广告所属平台
    public int adType;//广告位类型，整形
    public String adTypeStr;//广告位类型，String
    /**
     * Floor price supplied by setPriceCpm; loadIcon overwrites it with the winning bid and then
     * with the deducted price, so later click and show reports carry that final value.
     */
    public int priceCpm;//出价
    /**
     * Deduction on a scale of 10000, so 1000 removes ten percent of the price.
     */
    public int deduct;//扣量比例
    public String posId;//渠道广告位id
    public String cjPosId;//聚合广告位id
    public NewLoadItemListener listener;
    public boolean isBidding;//是否为bidding广告
    public String requestId;//请求id
    /**
     * Shared by the timeout handler and the load callbacks so that only the first of them reports
     * a result; loadIcon resets it to false before each request.
     */
    public boolean isCallBack;//广告是否回调过来
    public Handler handler;
    public boolean isError;//广告是否超时
    public Context context;//上下文对象
    public FrameLayout iconView;//角标容器
    public boolean isShowClose;
    public boolean isShowFull = true;
    public boolean isVerticalPage = true;

    public View getIconView() {
        return iconView;
    }

    public HicSDK() {
        // Bound to the main looper, so the timeout runs on the UI thread alongside the ad
        // callbacks, which keeps the isCallBack check and set from racing.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String adId = (String) msg.obj;
                // A receive or failure callback that already arrived wins, and the late timeout is
                // dropped without reporting.
                if (isCallBack) {//只处理第一次进来的回调
                    return;
                }
                isError = true;
                isCallBack = true;
                LogUtils.logV(adTypeStr, plat + "-" + adId + "----timeOut");
                HttpUtils.httpTaskError(plat, adId, requestId, "timeOut");
                if (null != listener) {
                    listener.onError(plat, adId);
                }
            }
        };
    }


    /**
     * 初始化SDK
     */
    public void init(final Context context, String appid, String url) {
        // 设置接口地址，未传入时使用默认地址
        if (url != null && !url.equals("")) {
            // A non-empty url replaces the server address; null or "" falls through to the
            // built-in default.
            BHAdSdk.getInstance().setBHBaseHttp(url);
        } else {
            BHAdSdk.getInstance().setBHBaseHttp("https://ad.baihemob.com");
        }
        BHAdSdk.getInstance().setDeviceParamsController(new DeviceParamsController() {
            public boolean isCanUseWifiState() {
                // When Common.privacyCompliance is true, the SDK is told it may not read wifi
                // state; the phone-state rule below follows the same flag.
                return !Common.privacyCompliance;
            }

            public String getAndroidId() {
                return PhoneUtils.getAndroidId(context);
            }

            public boolean isCanUsePhoneState() {
                return !Common.privacyCompliance;
            }
        });
        // 全局初始化
        BHAdSdk.getInstance().initBH(context, appid);
    }

    /**
     * 加载icon
     */
    public void loadIcon(final Activity context, final String cjPosId, final String adId, final String requestId, final CJIconListener iconListener, final NewLoadItemListener listener) {
        // Fields are stored before the context check so that error reports and logs for this
        // request use the new ids.
        this.posId = adId;
        LogUtils.logV(isBidding ? "Icon-load-bidding" : "Icon-load", plat + "-" + adId);
        this.listener = listener;
        this.cjPosId = cjPosId;
        this.requestId = requestId;
        this.context = context;
        adType = AdType.Icon;
        adTypeStr = "Icon";
        HttpUtils.httpTaskRequest(plat, adId, requestId);
        // A null context is reported as an error right away, and no timeout is scheduled.
        if (this.context == null) {
            HttpUtils.httpTaskError(plat, adId, requestId, "context=null");
            LogUtils.logV(adTypeStr, plat + "-" + adId + "-context=null");
            if (null != listener) {
                listener.onError(plat, adId);
            }
            return;
        }
        isCallBack = false;
        // Clears any timeout left by an earlier load on this instance before posting the new one,
        // so an old message cannot end the new request.
        handler.removeCallbacksAndMessages(null);
        Message message = new Message();
        message.obj = adId;
        // Posts the timeout three seconds out; the message carries adId so the handler can name
        // the slot in its reports.
        handler.sendMessageDelayed(message, 3000);
        iconView = new FrameLayout(context);
        // 父容器，用来添加广告内容
        //初始化ICON
        final BHServiceAd serviceAd = new BHServiceAd(context,
                iconView);
        serviceAd.setBHAdId(adId);
        // isShowClose, isShowFull and isVerticalPage are read here, so setInfo has to be called
        // before loadIcon to take effect.
        if (isShowClose) {
            serviceAd.showCloseView();
        }

        serviceAd.setToggleFullLandingPage(isShowFull);
        serviceAd.setLandingPageDirection(isVerticalPage);

        // 广告回调监听
        serviceAd.setBHAdListener(new BHBannerAdListener() {
            @Override
            public void onAdClick(BHAdInfo bhAdInfo) {
                HttpUtils.httpTaskClick(HicSDK.this.context, cjPosId, plat, adId, priceCpm, deduct, "", requestId);
                if (iconListener != null) {
                    iconListener.onClick();
                }
            }

            @Override
            public void onAdClick(BHAdInfo bhAdInfo, String s) {
            }

            @Override
            public void onAdReceive(final BHAdInfo bhAdInfo) {
                // Once the timeout or a failure has reported, a late ad is ignored and neither
                // onLoad nor a second onError is sent.
                if (isCallBack) {//只处理第一次进来的回调
                    return;
                }
                isCallBack = true;
                if (serviceAd == null) {
                    HttpUtils.httpTaskError(plat, adId, requestId, "ad=null");
                    LogUtils.logV(adTypeStr, plat + "-" + adId + "-ad=null");
                    if (null != listener) {
                        listener.onError(plat, adId);
                    }
                    return;
                }


                if (isBidding) {
                    // In bidding mode the ad's bid must reach the floor: with a floor of 500, a
                    // bid of 400 is rejected as an error, while a bid of 600 replaces the floor.
                    if (serviceAd.getBHBidPrice() < priceCpm) {
                        HttpUtils.httpTaskError(plat, adId, requestId, "bidding-eCpm<后台设定");
                        LogUtils.logV(adTypeStr, plat + "-" + adId + "-" + serviceAd.getBHBidPrice() + "-" + "bidding-eCpm<后台设定");
                        if (null != listener) {
                            listener.onError(plat, adId);
                        }
                        return;
                    } else {
                        priceCpm = serviceAd.getBHBidPrice();
                    }
                }
                // Applies the deduction and truncates toward zero: 600 with deduct 1000 gives 600
                // * 0.9 = 540, and 333 with deduct 1500 gives 283.05, stored as 283.
                priceCpm = (int) (priceCpm * ((10000 - deduct) / 10000.0));
                HttpUtils.httpTaskSuccess(plat, priceCpm, deduct, adId, requestId, "", "");
                if (null != listener) {
                    listener.onLoad(plat, adId, priceCpm);
                }
            }

            @Override
            public void onAdExpose(BHAdInfo bhAdInfo) {
                HttpUtils.httpTaskShow(HicSDK.this.context, cjPosId, plat, adId, priceCpm, deduct, "", requestId, "", "", "");
                if (iconListener != null) {
                    iconListener.onShow();
                }
            }

            @Override
            public void onAdFailed(BHAdError bhAdError) {
                // Same first-callback rule as the timeout: after a receive or timeout, a failure
                // is not reported again.
                if (isCallBack) {//只处理第一次进来的回调
                    return;
                }
                isCallBack = true;
                HttpUtils.httpTaskError(plat, adId, requestId, bhAdError.errorCode());
                LogUtils.logV(adTypeStr, plat + "-" + adId + "-" + bhAdError.errorCode() + "---" + bhAdError.errorMsg());
                if (null != listener) {
                    listener.onError(plat, adId);
                }
            }

            @Override
            public void onAdClose(BHAdInfo bhAdInfo) {
                if (iconListener != null) {
                    iconListener.onClose();
                }
            }
        });

        // 初始化广告后,调用load方法来拉取广告
        serviceAd.loadBHAd();
    }

    /**
     * 设置扣量比例
     */
    public HicSDK setDeduct(int deduct) {
        // Returns this so the setters can be chained before loadIcon.
        this.deduct = deduct;
        return this;
    }

    /**
     * The first flag turns on the close view in loadIcon, the second is passed to
     * setToggleFullLandingPage, and the third to setLandingPageDirection.
     */
    public HicSDK setInfo(boolean is, boolean isShowFull, boolean isVerticalPage) {
        this.isShowClose = is;
        this.isShowFull = isShowFull;
        this.isVerticalPage = isVerticalPage;
        return this;
    }


    /**
     * 设置广告位的出价
     */
    public HicSDK setPriceCpm(int priceCpm) {
        this.priceCpm = priceCpm;
        return this;
    }


    /**
     * 设置是否为bidding广告
     */
    public HicSDK setIsBidding(boolean isBidding) {
        // When true, loadIcon compares the ad's bid price with priceCpm and uses the bid instead
        // of the fixed price.
        this.isBidding = isBidding;
        return this;
    }
}
