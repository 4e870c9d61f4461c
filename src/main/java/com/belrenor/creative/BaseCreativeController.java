/*
 * Builds a bit mask of interaction features from the ad type, the request settings and runtime
 * switches. It then creates one ControllerItem for each set bit and keeps them in a list that
 * receives every later event. The constructor computes the mask and resolves the container views
 * by resource name. It initialises each controller in a fixed order with the same arguments, then
 * posts a task for the first ImproveClickController found. onEvent may make a tracking call for
 * two event ids before handing off to dispatchEvent, which calls the controllers on the main
 * thread or reposts itself through EventBus.
 */
package com.belrenor.creative;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrenor.cache.ResourceCache;
import com.belrenor.common.AppUtils;
import com.belrenor.common.UrlUtils;
import com.belrenor.config.SwitchManager;
import com.belrenor.event.EventBus;
import com.belrenor.helper.AdUtils;
import com.belrenor.model.AdData;
import com.belrenor.model.AdSetting;
import com.belrenor.model.AdSettingUtils;
import com.belrenor.model.SplashData;
import com.belrenor.request.AdRequest2;
import com.belrenor.sdk.basead.ui.BaseATView;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.sensor.GyroscopeController;
import com.belrenor.shared.CreativeSingleton;
import com.belrenor.template.FlowContentController;
import com.belrenor.template.RvDoubleRewardCreativeTemplateImproveClickViewController;
import com.belrenor.tracker.AdTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply only createLayoutParams; all controller selection happens in this base
 * constructor, so the controller list is fixed once construction ends.
 */
public abstract class BaseCreativeController {
    public final ViewGroup adContainer;
    public final AdData adData;
    public final AdRequest2 requestInfo;
    public final int adType;
    /**
     * putExtras merges into this map; dispatchEvent copies it for every event, so controllers only
     * ever receive a per-event copy.
     */
    public final HashMap extras;
    /**
     * Assigned once at the end of the constructor; the order of entries is the order in which
     * dispatchEvent delivers each event.
     */
    public final ArrayList<ControllerItem> controllers;
    /**
     * Set from isEndCardEnabled near the end of construction; onEvent reads it to skip end-card
     * tracking, and dispatchEvent passes it under key_has_endcard_improve.
     */
    public boolean endCardEnabled = false;

    public abstract ViewGroup.LayoutParams createLayoutParams();


    /**
     * For ad types 1 to 6, requestInfo and its adSetting are read without null checks, so both
     * must be present. Type 100 can only gain the click bit, and any other type leaves the mask at
     * zero.
     */
    public BaseCreativeController(ViewGroup container, AdData adData, AdRequest2 requestInfo, int adType, ControllerListener listener) {
        this.adContainer = container;
        this.adData = adData;
        this.requestInfo = requestInfo;
        this.adType = adType;
        extras = new HashMap();
        // Bits: 0x1 click, 0x2 finger guide, 0x4 improve click, 0x8 end poster, 0x10 guide,
        // 0x20 incentive task, 0x40 bubble, 0x80 slide, 0x100 gyroscope
        int supportTypeFlag = 0;
        // Type 100 gets the click bit only when the request uses click interaction, and never any
        // other bit.
        if (adType == 100) {
            if (AdUtils.isClickInteraction(requestInfo)) {
                supportTypeFlag = 0x1;
            }
        } else if (adType >= 1 && adType <= 6) {
            // The guide bit requires type 1 or 2 and the same rule that isEndCardEnabled applies,
            // so a guide controller and endCardEnabled stay in agreement.
            if ((adType == 1 || adType == 2) && isEndCardEnabled(adType)) {
                supportTypeFlag |= 0x10;
            }
            // Any one of the three improve-click settings is enough to add the improve-click
            // controller.
            if (requestInfo.adSetting.videoImproveClick || requestInfo.adSetting.endCardImproveClick || requestInfo.adSetting.bannerImproveClick) {
                supportTypeFlag |= 0x4;
            }
            // Type 4 is excluded from the click bit. For flow ads only flow interaction sets it,
            // and flow content alone does not.
            if ((adType == 1
                    || adType == 2
                    || adType == 3
                    || adType == 5
                    || adType == 6)
                    && AdUtils.isClickInteraction(requestInfo)) {
                if (AdUtils.isFlowContent(adData, requestInfo) || AdUtils.isFlowInteraction(adData, requestInfo)) {
                    if (AdUtils.isFlowInteraction(adData, requestInfo)) {
                        supportTypeFlag |= 0x1;
                    }
                } else {
                    // Click is added unless the network type is 4 and the data is SplashData. In
                    // that case it is skipped only when splashClickMode is 1 and the click area
                    // for its link kind is 2. For example, normalLinkFlag 1, splashClickMode 1 and
                    // normalLinkClickArea 2 give no click controller, while normalLinkClickArea 3
                    // adds one.
                    if (!TextUtils.equals(String.valueOf(requestInfo.networkType), "4") || !(adData instanceof SplashData)) {
                        supportTypeFlag |= 0x1;
                    } else {
                        boolean isNormalLink = 1 == ((SplashData) adData).normalLinkFlag;
                        if (requestInfo.adSetting.splashClickMode != 1
                                || (isNormalLink && requestInfo.adSetting.normalLinkClickArea != 2)
                                || (!isNormalLink && requestInfo.adSetting.deeplinkClickArea != 2)) {
                            supportTypeFlag |= 0x1;
                        }
                    }
                }
            }
            // The finger bit needs type 1 or 3, fingerIcon 1 and the g2c_finger_icon switch, all
            // at once.
            boolean isG2CFingerEnable = (adType == 1 || adType == 3) && requestInfo.adSetting.fingerIcon == 1 && SwitchManager.getInstance().isEnabled("g2c_finger_icon");
            if (isG2CFingerEnable) {
                supportTypeFlag |= 0x2;
            }
            if (requestInfo.adSetting.endPoster == 1) {
                supportTypeFlag |= 0x8;
            }
            // The incentive-task bit is considered only for network type 1.
            if (1 == requestInfo.networkType) {
                boolean isDoubleTemplate = AdSettingUtils.isDoubleRewardTemplate(requestInfo.adSetting.interactionTemplate);
                boolean isNotShowFlip = false;
                // This is a candidate when there is no usable end poster (endPoster not 1, or an
                // empty URL), and the reward task type is not 1 or the template is double reward.
                // For example, endPoster 0 with rewardTaskType 2 qualifies here, and the switch
                // check below then decides.
                if (1 == requestInfo.networkType && (requestInfo.adSetting.endPoster != 1 || TextUtils.isEmpty(requestInfo.adSetting.endPosterUrl)) && (requestInfo.adSetting.rewardTaskType != 1 || isDoubleTemplate)) {
                    isNotShowFlip = true;
                }
                // For rewardTaskType 2 the candidate is kept only if the region-specific switch is
                // on: rv_task_complete_cn in the China region and rv_task_complete elsewhere.
                if (isNotShowFlip && requestInfo.adSetting.rewardTaskType == 2) {
                    isNotShowFlip = AppUtils.isChinaRegion() ? SwitchManager.getInstance().isEnabled("rv_task_complete_cn") : SwitchManager.getInstance().isEnabled("rv_task_complete");
                }
                if (isNotShowFlip) {
                    supportTypeFlag |= 0x20;
                }

            }
            AdSetting mSetting = requestInfo.adSetting;
            // A bubbleType of 1 rules out the bubble bit, and only network types 3 and 4 are
            // examined.
            if (mSetting.bubbleType != 1) {
                int mNetworkType = requestInfo.networkType;
                switch (mNetworkType) {
                    case 3:
                    case 4:
                        if (mNetworkType == 4) {
                            // Network type 4 accepts only bubbleType 2. It also needs no click
                            // interaction, a click URL or deeplink, and the am_bubble switch on.
                            if (mSetting.bubbleType == 2 && !AdUtils.isClickInteraction(requestInfo) && (!TextUtils.isEmpty(adData.clickUrl) || !TextUtils.isEmpty(adData.deeplink)) && SwitchManager.getInstance().isEnabled("am_bubble")) {
                                supportTypeFlag |= 0x40;
                            }
                        } else if (mSetting.bubbleType == 2) {
                            if (!AdUtils.isClickInteraction(requestInfo) && (!TextUtils.isEmpty(adData.clickUrl) || !TextUtils.isEmpty(adData.deeplink)) && SwitchManager.getInstance().isEnabled("am_bubble")) {
                                supportTypeFlag |= 0x40;
                            }
                        } else if (mSetting.bubbleType == 3 && adType == 2 && mSetting.bubbleDisabled != 1) {
                            supportTypeFlag |= 0x40;
                        }
                        break;
                }
            }

            int slideDirection = mSetting != null ? mSetting.slideType : -1;
            // A flow ad suppresses slide and gyroscope only when its slideType is neither 2 nor 3.
            // So a flow ad with slideType 3 can still get the gyroscope bit.
            boolean hasFlowContent = AdUtils.isFlowContent(adData, requestInfo) && slideDirection != 2 && slideDirection != 3 || AdUtils.isFlowInteraction(adData, requestInfo) && slideDirection != 2 && slideDirection != 3;
            if (!hasFlowContent && (adType == 1 || adType == 2 || adType == 3) && slideDirection == 3) {
                // The gyroscope bit needs slideType 3, no gyroscope_deny, at least one positive
                // threshold among X, Y and Z, and a gyroscope sensor on the device. For example,
                // thresholds 0, 0 and 0.5 pass the threshold test, while all zero fail it.
                if (!SDKContext.getInstance().isDenied("gyroscope_deny")) {
                    boolean hasSenserYZSensor = false;
                    if (mSetting != null) {
                        hasSenserYZSensor = !(mSetting.gyroThresholdX <= 0.0F && mSetting.gyroThresholdY <= 0.0F && mSetting.gyroThresholdZ <= 0.0F);
                    }
                    boolean hasGyroscopeSensor = false;
                    // Any failure while querying the sensor service counts as having no gyroscope.
                    try {
                        Context context = SDKContext.getInstance().getContext();
                        if (context != null) {
                            SensorManager sm = (SensorManager) context.getSystemService("sensor");
                            hasGyroscopeSensor = sm != null && sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
                        }
                    } catch (Throwable ignored) {
                        hasGyroscopeSensor = false;
                    }
                    if (hasSenserYZSensor && hasGyroscopeSensor) {
                        supportTypeFlag |= 0x100;
                    }
                }
            }
            // slideType 2 selects the slide controller under the same flow and ad-type limits as
            // the gyroscope.
            if (!hasFlowContent && (adType == 1
                    || adType == 2
                    || adType == 3) && slideDirection == 2) {
                supportTypeFlag |= 0x80;
            }
        }


        // g2cContainer and g2cMask may be null and are passed to every controller as they are. The
        // end-card and incentive controllers, however, are created only when the container
        // resolves.
        Context context = adContainer.getContext();
        RelativeLayout g2cContainer = adContainer.findViewById(AppUtils.getResourceId(context, "myoffer_guide2click_container", "id"));
        View g2cMask = adContainer.findViewById(AppUtils.getResourceId(context, "myoffer_guide2click_mask", "id"));
        View rootView = adContainer.findViewById(AppUtils.getResourceId(adContainer.getContext(), "myoffer_rl_root", "id"));
        ViewGroup visibilityParent;
        // Controllers attach to the first of myoffer_rl_root, myoffer_splash_root or the ad
        // container itself that resolves to a ViewGroup.
        if (rootView != null && rootView instanceof ViewGroup)
        {
            visibilityParent = (ViewGroup) rootView;
        }
        else
        {
            View splashparent = adContainer.findViewById(AppUtils.getResourceId(adContainer.getContext(), "myoffer_splash_root", "id"));
            if(splashparent != null && splashparent instanceof ViewGroup)
            {
                visibilityParent = (ViewGroup) splashparent;
            }
            else{
                visibilityParent = adContainer;
            }
        }
        // Only a BaseATView container can report a registered deep-reward listener, and that
        // result gates the double-reward incentive template below.
        boolean isDeepRewardListenerSet = adContainer instanceof BaseATView ? ((BaseATView)adContainer).isRvDeepRewardListenerRegistered() : false;
        Context parentContext = visibilityParent.getContext();

        // Lazily creates the shared creative singleton
        if(CreativeSingleton.instance == null){
            synchronized (CreativeSingleton.class){
                if(CreativeSingleton.instance == null){
                    CreativeSingleton.instance = new CreativeSingleton();
                }
            }
        }
        CreativeSingleton singleton =  CreativeSingleton.instance;
        // Controllers are appended in a fixed order: guide, finger, improve click, end card,
        // bubble, click, slide, gyroscope, flow content, incentive task. This is also the order in
        // which each event reaches them.
        ArrayList<ControllerItem> controllers = new ArrayList<ControllerItem>();
        if ((supportTypeFlag & 0x10) == 0x10) {
            GuideController controller = new GuideController();
            controller.init(visibilityParent.getContext(), adData, requestInfo, visibilityParent, g2cContainer, g2cMask, adType, listener);
            controllers.add(controller);
        }
        if ((supportTypeFlag & 0x2) == 0x2) {
            FingerController controller = new FingerController();
            controller.init(visibilityParent.getContext(), adData, requestInfo, visibilityParent, g2cContainer, g2cMask, adType, listener);
            controllers.add(controller);
        }
        if ((supportTypeFlag & 0x4) == 0x4) {
            ImproveClickController controller = new ImproveClickController();
            controller.init(visibilityParent.getContext(), adData, requestInfo, visibilityParent, g2cContainer, g2cMask, adType, listener);
            controllers.add(controller);
        }
        if (g2cContainer != null && (supportTypeFlag & 0x8) == 0x8) {
            EndCardController controller = new EndCardController();
            controller.init(visibilityParent.getContext(), adData, requestInfo, visibilityParent, g2cContainer, g2cMask, adType, listener);
            controllers.add(controller);
        }

        if ((supportTypeFlag & 0x40) == 0x40) {
            BubbleController bubbleController = new BubbleController();
            bubbleController.init(visibilityParent.getContext(), adData, requestInfo, visibilityParent, g2cContainer, g2cMask, adType, listener);
            controllers.add(bubbleController);
        }
        if ((supportTypeFlag & 0x1) == 0x1) {
            ClickController mController = new ClickController();
            mController.init(parentContext, adData, requestInfo,visibilityParent,g2cContainer,g2cMask, adType, listener);
            controllers.add(mController);
        }
        if ((supportTypeFlag & 0x80) == 0x80) {
            SlideController controller = new SlideController();
            controller.init(parentContext, adData, requestInfo, visibilityParent,g2cContainer,g2cMask, adType, listener);

            controllers.add(controller);
        }
        if ((supportTypeFlag & 0x100) == 0x100) {
            ControllerItem controller = new GyroscopeController();
            controller.init(parentContext, adData, requestInfo, visibilityParent,g2cContainer,g2cMask, adType, listener);

            controllers.add(controller);
        }
        // The flow-content controller depends only on ad type 3 and the flow checks, not on the
        // mask.
        if ((adType == 3)
                && (AdUtils.isFlowContent(adData, requestInfo) || AdUtils.isFlowInteraction(adData, requestInfo))) {
            ControllerItem mController = new FlowContentController();
            mController.init(parentContext, adData,requestInfo, visibilityParent,g2cContainer,g2cMask, adType, listener);

            controllers.add(mController);
        }
        // The incentive controller needs both the container and bit 0x20; these log lines only
        // record which condition skipped or selected it.
        if (g2cContainer == null) {
            Log.i("CreativeAdControllerFactory", "appendIncentiveTaskTemplate: " + "跳过" + " 原因=g2cContainer==null（无激励任务 Improve 链）");
        }
        else if ((supportTypeFlag & 0x20) != 0x20) {
            Log.i("CreativeAdControllerFactory", "appendIncentiveTaskTemplate: " + "跳过" + " 原因=supportTypeFlag 未含 INCENTIVE_TASK flag=0x" + Integer.toHexString(supportTypeFlag));
        } else {
            Log.i("CreativeAdControllerFactory", "appendIncentiveTaskTemplate: " + "命中" + " 激励任务创意模版链（INCENTIVE_TASK）");
            // The legacy IncentiveTaskClickController is chosen for a missing request or setting,
            // a template that is not double reward, or no deep-reward listener. It is also chosen
            // when IncentiveUtils.shouldUseOldTemplate says so. Only when none of these apply is
            // the double-reward subclass tried.
            IncentiveTaskClickController controller;
            if (requestInfo == null) {
                Log.i("FJM", "createIncentiveTaskController: [OLD] IncentiveTaskClickViewController 原因=baseAdRequestInfo==null");
                controller = new IncentiveTaskClickController();
            } else if (requestInfo.adSetting == null) {
                Log.i("FJM", "createIncentiveTaskController: [OLD] IncentiveTaskClickViewController 原因=baseAdSetting==null");
                controller = new IncentiveTaskClickController();
            } else if (!AdSettingUtils.isDoubleRewardTemplate(requestInfo.adSetting.interactionTemplate)) {
                Log.i("FJM", "createIncentiveTaskController: [OLD] IncentiveTaskClickViewController 原因=非双倍新版激励模版1003/1004或已调用SDMSDK.setRvDoubleCreativeTemplateEnabled(false)" + " interaction_t.id=" + (requestInfo.adSetting.interactionTemplate != null ? requestInfo.adSetting.interactionTemplate.id : -1L));
                controller = new IncentiveTaskClickController();
            } else if (!isDeepRewardListenerSet) {
                Log.i("FJM", "createIncentiveTaskController: [OLD] IncentiveTaskClickViewController 双倍模版(1003/1004) 原因=未设置SDMRewardedVideoAd#setDeepRewardListener(非null)");
                controller = new IncentiveTaskClickController();
            } else if (IncentiveUtils.shouldUseOldTemplate(parentContext, adData)) {
                // This branch only builds a diagnostic log for click types 3 and 6, checking the
                // deeplink, the target package and whether a fixed package is installed; the
                // legacy controller is chosen regardless.
                int type = adData.clickType;
                StringBuilder sb = new StringBuilder("createIncentiveTaskController: " + "[OLD] IncentiveTaskClickViewController 双倍模版(1003/1004)按 link/install 规则走旧版激励" + " clickType=" + type);
                if (type == 3 ) {
                    android.content.Context ctxLog = parentContext;
                    if (ctxLog != null) {
                        if (TextUtils.isEmpty(adData.deeplink) || TextUtils.isEmpty(adData.packageName)) {
                            sb.append(" link_type=3 deeplink/pkg任一侧空走旧版 pkgEmpty=").append(TextUtils.isEmpty(adData.packageName)).append(" deeplinkEmpty=").append(TextUtils.isEmpty(adData.deeplink));
                        } else {
                            String targetPkg = IncentiveUtils.getTargetPackage(adData);
                            if (TextUtils.isEmpty(targetPkg)) {
                                sb.append(" link_type=3 targetPkg=无 pkgInstalled=n/a(无包名走旧版)");
                            } else {
                                boolean installed = AppUtils.isAppInstalled(ctxLog, targetPkg);
                                sb.append(" link_type=3 targetPkg=").append(targetPkg).append(" pkgInstalled=").append(installed);
                            }
                        }
                    }
                }
                if (type == 6 ) {
                    android.content.Context ctxLog = parentContext;
                    if (ctxLog != null) {
                        sb.append(" link_type=6 wxUserNameEmpty=").append(TextUtils.isEmpty(adData.wxUserName)).append(" wechatInstalled=").append(AppUtils.isAppInstalled(ctxLog, "com.tencent.mm"));

                    }
                }
                sb.append(' ').append(TextUtils.isEmpty(adData.deeplink) ? "deeplink=empty" : "deeplink=" + adData.deeplink);

                Log.i("FJM",sb.toString());
                controller = new IncentiveTaskClickController();
            } else {
                // These checks only log why the new template is used; they do not affect which
                // controller is created.
                android.content.Context ctxLog = parentContext;
                if (ctxLog != null) {
                    String linkUrl = TextUtils.isEmpty(adData.deeplink) ? "deeplink=empty" : "deeplink=" + adData.deeplink;
                    int linkType = adData.clickType;
                    if (linkType == 3) {
                        if (!TextUtils.isEmpty(adData.deeplink) && !TextUtils.isEmpty(adData.packageName)) {
                            String targetPkg = IncentiveUtils.getTargetPackage(adData);
                            if (!TextUtils.isEmpty(targetPkg) && AppUtils.isAppInstalled(ctxLog, targetPkg)) {
                                Log.i("FJM","createIncentiveTaskController: " + "[NEW prec] 双倍1003/1004 link_type=3 targetPkg=" + targetPkg + " pkgInstalled=true "  + linkUrl + " → 新模版激励");
                            }
                        }
                    } else if (linkType == 6) {
                        if (!TextUtils.isEmpty(adData.wxUserName) && AppUtils.isAppInstalled(ctxLog, "com.tencent.mm")) {
                            Log.i("FJM","createIncentiveTaskController: " + "[NEW prec] 双倍1003/1004 link_type=6 wechatPkg=com.tencent.mm installed=true wx_username非空 " + linkUrl + " → 新模版激励");
                        }
                    }
                }
                // The double-reward controller is built by reflection through its no-argument
                // constructor. A thrown error, or an instance that is not an
                // IncentiveTaskClickController, falls back to the legacy class, so controller is
                // never null.
                IncentiveTaskClickController reflected = null;
                try {
                    Object impl = (RvDoubleRewardCreativeTemplateImproveClickViewController.class).getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
                    if (!(impl instanceof IncentiveTaskClickController)) {
                        Log.w("FJM","createIncentiveTaskController: " + "[OLD] 反射实例非 IncentiveTaskClickViewController 子类，回退旧模版");
                    }else {
                        Log.i("FJM","createIncentiveTaskController: " + "[NEW] RvDoubleRewardCreativeTemplateImproveClickViewController（双倍创意模版激励链） " + (TextUtils.isEmpty(adData.deeplink) ? "deeplink=empty" : "deeplink=" + adData.deeplink));
                        reflected = (IncentiveTaskClickController) impl;
                    }
                } catch (Throwable e) {
                    Log.e("FJM","createIncentiveTaskController: " + "[OLD] 反射双倍模版 Controller 失败，回退 IncentiveTaskClickViewController",e);
                }
                controller = reflected != null ? reflected : new IncentiveTaskClickController();
            }
            controller.init(parentContext, adData, requestInfo, visibilityParent, g2cContainer, g2cMask, adType, listener);
            controllers.add(controller);
        }
        this.controllers = controllers;
        // Computed for every ad type, not just where the guide bit applies, because onEvent and
        // dispatchEvent both read it.
        endCardEnabled = isEndCardEnabled(adType);
        // Only the first ImproveClickController gets the task. Posting defers it to the
        // container's message queue, so it runs after construction finishes.
        if (controllers.size() > 0) {
            ImproveClickController improveController = null;
            for (ControllerItem controllerItem : controllers) {
                if (controllerItem instanceof ImproveClickController) {
                    improveController = (ImproveClickController) controllerItem;
                    break;
                }
            }
            if (improveController != null) {
                adContainer.post(new ImproveClickPostTask(this,improveController));
            }
        }
    }


    /**
     * Events 103 and 118 make an end-card tracking call when no end card is enabled and the end
     * card is not blocked. The call uses the ad's endCardType, or 1 when the ad has no setting.
     * The event is then dispatched in every case.
     */
    public final void onEvent(int eventType) {
        if (eventType == 103 || eventType == 118) {
            AdData adData_ = adData;
            AdRequest2 request = requestInfo;
            if (!endCardEnabled && !AdUtils.isEndCardBlocked(adData_, request)) {
                ViewGroup v = adContainer;
                int type = AdUtils.getDisplayType(request, v.getContext());
                AdSetting setting = adData_.adSetting;
                AdTracker.track(adData_, request, type, false, 0, "", 0, setting != null ? setting.endCardType : 1);

            }

        }
        dispatchEvent(eventType);
    }

    /**
     * Off the main thread the call is reposted as a DispatchEventTask, so controllers handle
     * events on the main thread; an empty list makes this a no-op.
     */
    public final void dispatchEvent(final int eventId) {
        if (controllers != null && controllers.size() > 0) {
            boolean serialed = EventBus.getInstance().isMainThread();
            if (serialed) {
                // A new map for each dispatch holds the extras plus the end-card flag, and all
                // controllers share it for this one event.
                final HashMap extra = new HashMap();
                if (this.extras != null) {
                    extra.putAll(this.extras);
                }
                extra.put("key_has_endcard_improve", endCardEnabled);
                for (ControllerItem controller : controllers) {
                    controller.handleEvent(eventId, extra);
                }
            } else {
                EventBus.getInstance().post(new DispatchEventTask(this, eventId));
            }
        }
    }


    /**
     * Type 2 depends only on endCardType 5, and any type other than 1 or 2 returns false. Type 1
     * accepts endCardType 5 directly, or 2, 3 and 4 after further checks.
     */
    public final boolean isEndCardEnabled(int adType) {
        if (adType == 2) {
            return requestInfo.adSetting.endCardType == 5;
        }
        if (adType != 1) {
            return false;
        }
        AdRequest2 info = requestInfo;
        // For endCardType 4, the second poster needs a non-empty URL, and the file that
        // ResourceCache.getFilePath gives for that URL's file name must already exist; otherwise
        // the result is false.
        if (info.adSetting.endCardType == 2 || info.adSetting.endCardType == 3 || info.adSetting.endCardType == 4) {
            boolean noPicking = !AdUtils.isEndCardBlocked(adData, info);
            if (requestInfo.adSetting.endCardType == 4 && noPicking) {

                if (TextUtils.isEmpty(requestInfo.adSetting.secondPosterUrl)) {
                    return false;
                }
                ResourceCache cache = ResourceCache.getInstance();
                String fileName = UrlUtils.toFileName(requestInfo.adSetting.secondPosterUrl);
                noPicking = !TextUtils.isEmpty(fileName) && new File(cache.getFilePath(3, fileName)).exists();
            }

            // Each type also needs its own switch: ec_rp_top for 3, g2c_finger_icon for 2 and
            // ec_sec_poster for 4.
            if (noPicking) {
                if (requestInfo.adSetting.endCardType == 3) {
                    boolean taskEnableRp = SwitchManager.getInstance().isEnabled("ec_rp_top");
                    noPicking = taskEnableRp;
                }
                if (requestInfo.adSetting.endCardType == 2) {
                    noPicking = SwitchManager.getInstance().isEnabled("g2c_finger_icon");
                }
                if (requestInfo.adSetting.endCardType == 4) {
                    noPicking = SwitchManager.getInstance().isEnabled("ec_sec_poster");
                }

                // On network type 1, an ad with no image URL loses the end card if either
                // endCardLimit or endCardLimitStrict is 1. For example, an empty imageUrl with
                // endCardLimit 0 and endCardLimitStrict 1 returns false.
                if (noPicking && "1".equals(String.valueOf(requestInfo.networkType))) {
                    if (TextUtils.isEmpty(adData.imageUrl)) {
                        if (requestInfo.adSetting.endCardLimit == 1) {
                            noPicking = false;
                        } else if (requestInfo.adSetting.endCardLimitStrict == 1) {
                            noPicking = false;
                        }
                    }
                }
            }
            return noPicking;
        }
        return info.adSetting.endCardType == 5;
    }




    /**
     * Returns the first incentive controller in list order, or null when none was created.
     */
    public final IncentiveTaskClickController findIncentiveController() {
        if (controllers != null && controllers.size() > 0) {
            for (ControllerItem controllerItem : controllers) {
                if (controllerItem instanceof IncentiveTaskClickController) {
                    return (IncentiveTaskClickController) controllerItem;
                }
            }
        }
        return null;
    }

    /**
     * Null maps are ignored, and merged entries appear in the extras of the next dispatched event.
     */
    public final void putExtras(HashMap hashMap) {
        if (hashMap != null) {
            extras.putAll(hashMap);
        }
    }
}
