/*
 * Turns an ad-server JSON reply into an AdResponse with one AdData per entry of the items array,
 * then accepts or rejects it by checking the first item's style against the requesting AdSlot.
 * parseAdResponse reads the top-level fields through KeyTable-decoded keys. It decodes the SDK
 * config with parseSdkConfig and the sundry map with parseSundryParams, and copies values from an
 * optional parameters block onto each parsed item. Each item's nested sections go through
 * parseAppInfo, parseAdBundle, parseImpressionTrackers and toStringList. Every outcome is wrapped
 * in AdResult, and parsing the parameters block also calls PreConfigLoader.load and, on request,
 * the config-update listeners held by ConfigCenter.
 */
package cj.mobile;

import android.text.TextUtils;
import android.util.Base64;

import cj.mobile.adsdk.lib.constants.PtgErrorCode;
import cj.mobile.adsdk.lib.core.model.AdErrorImpl;
import cj.mobile.adsdk.lib.model.AdError;
import cj.mobile.adsdk.lib.model.AdSlot;
import cj.mobile.adsdk.lib.model.AppInfo;
import cj.mobile.adsdk.lib.utils.CipherUtil;
import cj.mobile.adsdk.lib.utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers and keeps no state of its own; the only effects outside the returned
 * value are the PreConfigLoader and listener calls made while reading the parameters block.
 */
public final class AdResponseParser {

    /**
     * Every construction in this class pairs success true with the response and a null error, or
     * success false with null data and an AdErrorImpl, so callers can branch on success alone.
     */
    public static final class AdResult {

        public final boolean success;
        public final AdResponse data;
        public final AdError error;

        /**
         * Accepts the concrete AdErrorImpl but exposes it through the AdError type.
         */
        public AdResult(boolean success, AdResponse data, AdErrorImpl error) {
            this.success = success;
            this.data = data;
            this.error = error;
        }
    }

    /**
     * The result comes from one of four paths: a non-empty item list goes to checkAdStyle; an
     * empty list with a non-zero server code returns that code and message; an empty list with
     * code 0 returns 10001; any exception escaping the body returns 1004 with the exception's
     * message. Invalid JSON in responseJson, for example, ends on the 1004 path.
     */
    public static AdResult parseAdResponse(AdSlot adSlot, String responseJson) {
        // Collects the top-level fields; it reaches the caller only through checkAdStyle, since
        // every failure path returns null data.
        AdResponse adGM = new AdResponse();
        try {
            JSONObject json = new JSONObject(responseJson);
            adGM.id = json.optString(KeyTable.decodeRequestKey("1"));
            adGM.code = json.optInt(KeyTable.decodeRequestKey("2"));
            adGM.message = json.optString(KeyTable.decodeRequestKey("3"));
            adGM.costTime = json.optLong(KeyTable.decodeRequestKey("4"));
            adGM.token = json.optString(KeyTable.decodeRequestKey("5"));
            adGM.requestTime = json.optLong(KeyTable.decodeRequestKey("6"));
            adGM.sundryParams = json.optString(KeyTable.decodeRequestKey("7"));
            if (adGM.requestTime == 0) {
                adGM.requestTime = System.currentTimeMillis();
                json.put(KeyTable.decodeRequestKey("6"), adGM.requestTime);
            }
            // Serialized after the request-time fix-up and before any other change, so this string
            // is the full response as received plus that one field.
            adGM.json = json.toString();
            // parseSdkConfig never returns null, even for an absent field (optString yields an
            // empty string that fails to parse), so config can be dereferenced below without a
            // check.
            AdConfig config = parseSdkConfig(json.optString(KeyTable.decodeRequestKey("8")));
            HashMap<String, String> sundryParams = parseSundryParams(adGM.sundryParams);
            // Stored as text: "true" only when the config is enabled and reportM is set, otherwise
            // "false"; for example enabled false with reportM true gives "false". This same map
            // instance is later given to every item.
            sundryParams.put("iReportM", "" + (config.isEnabled() && config.reportM));
            // Defaults that stay in force when the parameters block is absent, or when it fails
            // before the matching field is read.
            double blurThreshold = 0.3;
            float exposureArea = 0.1f;
            int hideAdFeedBack = 0;
            int loadExpose = 0;

            CommonConfig commonConfig = null;
            String encodedExtra = "";
            String encodedParam = "";
            String pms = "";
            int lkt = 0;
            int ldt = 0;
            boolean dhl = false;
            boolean reportDpState = false;
            IncentiveVideoConfig incentiveVideoConfig = null;
            InterstitialConfig interstitialConfig = null;

            // values read before a failure are kept, the rest stay at their defaults
            try {
                // The parameters block is a JSON string nested inside the response and parsed on
                // its own; an empty string skips the whole block and keeps every default above.
                String paramsData = json.optString(KeyTable.decodeRequestKey("10"));
                if (!TextUtils.isEmpty(paramsData)) {
                    JSONObject jsonParams = new JSONObject(paramsData);
                    lkt = jsonParams.optInt("lkt");
                    ldt = jsonParams.optInt("ldt");
                    dhl = jsonParams.optBoolean("dhl", false);
                    // These two lookups use field names produced at run time by
                    // CipherUtil.decodeText rather than literal keys.
                    encodedParam = jsonParams.optString(CipherUtil.decodeText("bGlua01vZGU="));
                    encodedExtra = jsonParams.optString(CipherUtil.decodeText("bGlua1NpZ24="));
                    pms = jsonParams.optString("pms");
                    reportDpState = jsonParams.optBoolean("reportDpState", false);
                    jsonParams.optBoolean("reportAcs", false);
                    blurThreshold = jsonParams.optDouble("blurThreshold", 0.3);
                    loadExpose = jsonParams.optInt("loadExpose", 0);
                    exposureArea = (float) jsonParams.optDouble("exposureArea", 0.1);
                    hideAdFeedBack = jsonParams.optInt("hideAdFeedBack", 0);
                    incentiveVideoConfig = IncentiveVideoConfig.parse(jsonParams.optJSONObject("incentiveVideoConfig"));
                    JSONObject pt = jsonParams.optJSONObject("interstitialConfig");
                    // Built even when the sub-object is missing, so once this point is reached
                    // interstitialConfig is non-null, with zeroed fields if nothing was sent.
                    InterstitialConfig interstitial = new InterstitialConfig();
                    if (pt != null) {
                        interstitial.screenType = pt.optInt("screenType");
                        interstitial.screenMode = pt.optInt("screenMode");
                        interstitial.renderMode = pt.optInt("renderMode");
                    }
                    interstitialConfig = interstitial;
                    commonConfig = CommonConfig.parse(jsonParams.optJSONObject("commonConfig"));
                    // Loading the pre-config happens on every response that has a parameters
                    // block. If it throws, the update notification below is skipped but values
                    // already read are kept.
                    PreConfig preConfig = PreConfig.parse(jsonParams.optJSONObject("pre"));
                    PreConfigLoader.load(preConfig);
                    // Only the text "1" triggers a notification; optString also turns a numeric 1
                    // into "1", so both forms match.
                    if ("1".equals(jsonParams.optString("updateConfig"))) {
                        // notify the registered listeners that the config changed
                        ConfigUpdate update = new ConfigUpdate();
                        // Listeners are registered under the "configUpdate" key.
                        // CopyOnWriteArrayList iteration walks a snapshot, so registrations made
                        // during the loop do not affect it, and all listeners get the same
                        // ConfigUpdate instance.
                        CopyOnWriteArrayList<ConfigListener<ConfigUpdate>> listeners = ConfigCenter.instance.listeners.get("configUpdate");
                        if (!TextUtil.isEmpty(listeners)) {
                            for (ConfigListener<ConfigUpdate> listener : listeners) {
                                listener.onConfigUpdate(update);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //ignore
            }

            // One AdData is added per array slot even when the slot is not a JSON object; such an
            // entry carries only responseId, timestamp and slotType.
            ArrayList<AdData> adResults = new ArrayList<>();
            JSONArray response = json.optJSONArray(KeyTable.decodeRequestKey("9"));
            if (response != null) {
                // Taken once, so every item from this response shares the same timestamp.
                long timestamp = System.currentTimeMillis();
                int size = response.length();
                for (int i = 0; i < size; i++) {
                    AdData ad = new AdData();
                    ad.responseId = adGM.id;
                    ad.timestamp = timestamp;
                    // adSlot is dereferenced here, so a null slot with at least one item ends in
                    // the 1004 path rather than the 10010 error in checkAdStyle.
                    ad.slotType = adSlot.getAdType();
                    JSONObject item = response.optJSONObject(i);
                    if (item != null) {
                        ad.id = item.optInt(KeyTable.decodeItemKey("1"));
                        ad.name = item.optString(KeyTable.decodeItemKey("2"));
                        ad.position = item.optInt(KeyTable.decodeItemKey("3"));
                        item.optString(KeyTable.decodeItemKey("4"));
                        ad.templateType = item.optInt(KeyTable.decodeItemKey("5"));
                        ad.clickUrl = item.optString(KeyTable.decodeItemKey("6"));
                        ad.downloadUrl = item.optString(KeyTable.decodeItemKey("7"));
                        ad.deeplink = item.optString(KeyTable.decodeItemKey("8"));
                        item.optString(KeyTable.decodeItemKey("9"));
                        // The landing URL arrives percent-encoded and is decoded as UTF-8, for
                        // example "a%20b" becomes "a b" and "+" becomes a space. A malformed
                        // escape makes URLDecoder throw IllegalArgumentException, which is not
                        // caught here and ends the whole parse with 1004.
                        String src = item.optString(KeyTable.decodeItemKey("10"));
                        String url = "";
                        try {
                            if (src != null) {
                                url = URLDecoder.decode(src, "utf-8");
                            }
                        } catch (UnsupportedEncodingException ignore) {
                        }
                        ad.landingUrl = url;
                        // config and the sundry map are the same instances for all items, so a
                        // change made through one item is seen by the others.
                        ad.config = config;
                        ad.extras = sundryParams;
                        ad.expireTime = item.optLong(KeyTable.decodeItemKey("11"));
                        JSONObject priceJson = item.optJSONObject(KeyTable.decodeItemKey("12"));
                        PriceInfo priceInfo = null;
                        // priceInfo stays null when the price object is absent; numeric fields
                        // default to 0 when their keys are missing.
                        if (priceJson != null) {
                            priceInfo = new PriceInfo();
                            priceInfo.enPrice = priceJson.optString("enprice");
                            priceInfo.mlt = priceJson.optLong("mlt");
                            priceInfo.ae = priceJson.optLong("ae");
                            priceInfo.ie = priceJson.optLong("ie");
                        }
                        ad.priceInfo = priceInfo;
                        JSONObject appInfo = item.optJSONObject(KeyTable.decodeItemKey("13"));
                        // parseAppInfo returns null for an absent object, so appInfo may be null.
                        ad.appInfo = parseAppInfo(appInfo);
                        JSONArray clickTrackers = item.optJSONArray(KeyTable.decodeItemKey("14"));
                        toStringList(clickTrackers);

                        JSONArray showTrackers = item.optJSONArray(KeyTable.decodeItemKey("15"));
                        // toStringList never returns null, so these URL list fields are empty
                        // lists, not null, when the array is absent.
                        List<String> showTrackersStr = toStringList(showTrackers);
                        ad.showTrackers = showTrackersStr;

                        JSONArray impressionTrackers = item.optJSONArray(KeyTable.decodeItemKey("16"));
                        List<String> trackers = toStringList(impressionTrackers);
                        ad.impressionTrackers = trackers;

                        toStringList(item.optJSONArray(KeyTable.decodeItemKey("17")));
                        // Sets impressionUrls and trackerMap only when the item has an "imp"
                        // object; otherwise those fields keep whatever AdData gives them by
                        // default.
                        parseImpressionTrackers(item, ad);

                        JSONObject extraMap = item.optJSONObject(KeyTable.decodeItemKey("18"));
                        // Keys mirror the extra object's keys; a value that is not an array
                        // becomes an empty list rather than being dropped.
                        HashMap<String, List<String>> map = new HashMap<>();
                        if (extraMap != null) {
                            Iterator<String> keys = extraMap.keys();
                            String key;
                            while (keys.hasNext()) {
                                key = (String) keys.next();
                                JSONArray jsonArray = extraMap.optJSONArray(key);
                                List<String> values = new ArrayList<>();
                                if (jsonArray != null) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        values.add(jsonArray.optString(j));
                                    }
                                }
                                map.put(key, values);
                            }
                        }
                        ad.extraUrlMap = map;

                        JSONObject bundle = item.optJSONObject(KeyTable.decodeItemKey("19"));
                        // parseAdBundle returns null when the bundle object is absent.
                        AdBundle adBundle = parseAdBundle(bundle);
                        ad.bundle = adBundle;

                        ad.subTitle = item.optString(KeyTable.decodeItemKey("20"));
                        JSONArray imps = item.optJSONArray(KeyTable.decodeItemKey("21"));
                        List<String> impressions = toStringList(imps);
                        ad.showUrls = impressions;
                        JSONArray cls = item.optJSONArray(KeyTable.decodeItemKey("22"));
                        List<String> clicks = toStringList(cls);
                        ad.clickUrls = clicks;
                        ad.adTag = item.optString(KeyTable.decodeItemKey("23"));
                        // Falls back to 3000 ms when the key is missing or not numeric.
                        int to = item.optInt(KeyTable.decodeItemKey("24"), 3000);
                        ad.timeoutMs = to;

                        JSONArray videoStart = item.optJSONArray(KeyTable.decodeItemKey("25"));
                        List<String> videoStartUrls = toStringList(videoStart);
                        ad.videoStartUrls = videoStartUrls;

                        JSONArray videoEnd = item.optJSONArray(KeyTable.decodeItemKey("26"));
                        List<String> videoEndUrls = toStringList(videoEnd);
                        ad.videoEndUrls = videoEndUrls;

                        JSONArray videoPlay = item.optJSONArray(KeyTable.decodeItemKey("27"));
                        List<String> videoPlayUrls = toStringList(videoPlay);
                        ad.videoPlayUrls = videoPlayUrls;

                        JSONArray videoPause = item.optJSONArray(KeyTable.decodeItemKey("28"));
                        List<String> videoPauseUrls = toStringList(videoPause);
                        ad.videoPauseUrls = videoPauseUrls;

                        // Response-wide values from the parameters block are copied onto each
                        // item; the config objects may be null if that block was absent or failed
                        // before they were read.
                        ad.commonConfig = commonConfig;
                        ad.incentiveConfig = incentiveVideoConfig;
                        ad.interstitialConfig = interstitialConfig;
                        ad.lkt = lkt;
                        ad.ldt = ldt;
                        ad.dhl = dhl;
                        ad.encodedParam = encodedParam;
                        ad.encodedExtra = encodedExtra;
                        ad.pms = pms;
                        ad.dpState = reportDpState;
                        ad.blurThreshold = blurThreshold;
                        // Keeps values in the range 0 to 1 inclusive and resets anything else to
                        // 0.1; for example 0.25 stays 0.25, while 1.5 or -0.2 become 0.1.
                        ad.exposureArea = exposureArea < 0 || exposureArea > 1 ? 0.1f : exposureArea;
                        ad.hideFeedBack = hideAdFeedBack;
                        ad.loadExpose = loadExpose;
                        // Read with the literal key "sid", unlike the KeyTable-decoded keys above.
                        ad.sid = item.optString("sid");
                        // True only when the slot is self-rendered and the config enables
                        // auto-play.
                        ad.selfRender = adSlot.isSelfRender() ? config.isAutoPlay() : false;
                    }
                    adResults.add(ad);
                }
            }
            adGM.list = adResults;
            // Any non-empty list, even one whose entries came from non-object slots, goes to the
            // style check, and the server code is not consulted on this path.
            if (!adResults.isEmpty()) return checkAdStyle(adGM, adSlot);
            else {
                // A non-zero server code with no items passes the server's own code and message
                // through to the caller.
                if (adGM.code != 0) {
                    AdErrorImpl adError = new AdErrorImpl(adGM.code, adGM.message, null);
                    return new AdResult(false, null, adError);
                }
                // Code 10001 covers a reply that reports code 0 but carries no items.
                AdErrorImpl adError = new AdErrorImpl(10001, "\u6ca1\u6709\u83b7\u53d6\u5230\u5e7f\u544a", null);
                return new AdResult(false, null, adError);
            }
        } catch (Exception e) {
            // Catches failures from the whole parse, including those from the helpers and from
            // checkAdStyle; the message may be null for exceptions without one.
            AdErrorImpl adError = new AdErrorImpl(1004, e.getMessage(), null);
            return new AdResult(false, null, adError);
        }
    }

    /**
     * Always returns a new list, empty for a null array; non-string entries are converted to text,
     * so [1,"a"] gives ["1","a"].
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Returns null for a null object. Images without a URL are dropped and the list is null when
     * none remain; for example three images with one missing URL give a list of two. The video
     * stays null unless it has a non-empty URL.
     */
    public static AdBundle parseAdBundle(JSONObject bundle) {
        if (bundle != null) {
            ArrayList<AdMaterial> materials = null;
            VideoInfo video = null;
            JSONArray img = bundle.optJSONArray(KeyTable.decodeBundleKey("1"));
            if (img != null) {
                int size = img.length();
                if (size > 0) {
                    materials = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        JSONObject materialJson = img.optJSONObject(i);
                        String url = materialJson.optString(KeyTable.decodeMediaKey("1"));
                        if (!TextUtils.isEmpty(url)) {
                            AdMaterial material = new AdMaterial();
                            material.url = url;
                            material.width = materialJson.optInt(KeyTable.decodeMediaKey("2"));
                            material.height = materialJson.optInt(KeyTable.decodeMediaKey("3"));
                            materialJson.optString(KeyTable.decodeMediaKey("5"));
                            materials.add(material);
                        }
                    }
                    // An empty result is normalized to null so callers test one case, null, for
                    // "no usable images".
                    if (materials.isEmpty()) {
                        materials = null;
                    }
                }
            }
            JSONObject videoJson = bundle.optJSONObject(KeyTable.decodeBundleKey("2"));
            if (videoJson != null) {
                String url = videoJson.optString(KeyTable.decodeMediaKey("1"));
                if (!TextUtils.isEmpty(url)) {
                    video = new VideoInfo();
                    video.url = url;
                    video.duration = videoJson.optInt(KeyTable.decodeMediaKey("2"));
                    video.width = videoJson.optInt(KeyTable.decodeMediaKey("3"));
                    video.height = videoJson.optInt(KeyTable.decodeMediaKey("4"));
                    videoJson.optString(KeyTable.decodeMediaKey("5"));
                    video.coverUrl = videoJson.optString(KeyTable.decodeMediaKey("6"));
                }
            }
            // Text fields are empty strings when their keys are absent, since optString is used.
            AdBundle adBundle = new AdBundle();
            adBundle.title = bundle.optString(KeyTable.decodeBundleKey("3"));
            adBundle.desc = bundle.optString(KeyTable.decodeBundleKey("4"));
            adBundle.icon = bundle.optString(KeyTable.decodeBundleKey("5"));
            adBundle.clickUrl = bundle.optString(KeyTable.decodeBundleKey("6"));
            adBundle.brand = bundle.optString(KeyTable.decodeBundleKey("7"));
            adBundle.logo = bundle.optString(KeyTable.decodeBundleKey("8"));
            adBundle.footer = bundle.optString(KeyTable.decodeBundleKey("9"));
            adBundle.materials = materials;
            adBundle.video = video;
            return adBundle;
        }
        return null;
    }

    /**
     * Returns null for a null object; otherwise every string field is set, empty when its key is
     * missing.
     */
    public static AppInfo parseAppInfo(JSONObject appInfoJson) {
        if (appInfoJson != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.setIcon_url(appInfoJson.optString(KeyTable.decodeAppInfoKey("1")));
            appInfo.setName(appInfoJson.optString(KeyTable.decodeAppInfoKey("2")));
            appInfo.setPackage_name(appInfoJson.optString(KeyTable.decodeAppInfoKey("3")));
            // apk version
            appInfo.setAppVersion(appInfoJson.optString(KeyTable.decodeAppInfoKey("4")));
            String dv = appInfoJson.optString(KeyTable.decodeAppInfoKey("5"));
            // apk developer
            appInfo.setDevelopers(dv);
            // privacy protocol url
            appInfo.setPrivacyProtocolUrl(appInfoJson.optString(KeyTable.decodeAppInfoKey("6")));
            // permissions protocol url
            appInfo.setPermissionProtocolUrl(appInfoJson.optString(KeyTable.decodeAppInfoKey("7")));
            // functions desc protocol url
            appInfo.setFunctionDescUrl(appInfoJson.optString(KeyTable.decodeAppInfoKey("8")));
            JSONObject wechatJson = appInfoJson.optJSONObject(KeyTable.decodeAppInfoKey("9"));
            // Stays null unless the nested object is present, and setWechatExt is called with it
            // either way.
            WechatExt wechatExt = null;
            if (wechatJson != null) {
                wechatExt = new WechatExt();
                // The five field names come from KeyTable.programKeys entries "1" to "5", each
                // passed through CipherUtil.decodeText, rather than from decodeAppInfoKey.
                LinkedHashMap kt = KeyTable.programKeys;
                int type = wechatJson.optInt(CipherUtil.decodeText((String) kt.get("1")));
                String userName = wechatJson.optString(CipherUtil.decodeText((String) kt.get("2")));
                String path = wechatJson.optString(CipherUtil.decodeText((String) kt.get("3")));
                String appId = wechatJson.optString(CipherUtil.decodeText((String) kt.get("4")));
                String extra = wechatJson.optString(CipherUtil.decodeText((String) kt.get("5")));
                wechatExt.type = type;
                wechatExt.userName = userName;
                wechatExt.path = path;
                wechatExt.appId = appId;
                wechatExt.extra = extra;
            }
            appInfo.setWechatExt(wechatExt);
            // download url
            appInfo.setDownload_url(appInfoJson.optString(KeyTable.decodeAppInfoKey("14")));
            return appInfo;
        }
        return null;
    }

    /**
     * Works in two stages: first Base64-decode and decrypt with the app context, keeping the
     * original text if either step throws, then read the JSON. Because of that fallback, plain
     * JSON input is still parsed. Any failure in the second stage returns a default AdConfig, so
     * the result is never null.
     */
    public static AdConfig parseSdkConfig(String configJson) {
        try {
            byte[] bytes = Base64.decode(configJson, Base64.NO_WRAP);
            configJson = CipherUtil.decrypt(AppContext.get(), bytes);
        } catch (Exception e) {
            //ignore
        }

        AdConfig gmSlotConfig;
        try {
            gmSlotConfig = new AdConfig();
            JSONObject json = new JSONObject(configJson);
            gmSlotConfig.type = json.optInt(KeyTable.decodeConfigKey("1"));
            // Both timeouts default to 1501 when their keys are absent.
            gmSlotConfig.timeout = json.optDouble(KeyTable.decodeConfigKey("2"), 1501d);
            JSONArray styles = json.optJSONArray(KeyTable.decodeConfigKey("19"));
            // Left null when the array is absent, which keeps it apart from an empty array that
            // yields an empty list.
            ArrayList<Integer> sts = null;
            if (styles != null) {
                sts = new ArrayList<Integer>();
                int size = styles.length();
                for (int i = 0; i < size; i++) {
                    sts.add(styles.optInt(i));
                }
            }
            gmSlotConfig.styles = sts;
            gmSlotConfig.reqTimeout = json.optDouble(KeyTable.decodeConfigKey("3"), 1501d);
            gmSlotConfig.enabled = json.optBoolean(KeyTable.decodeConfigKey("4"));
            gmSlotConfig.minInterval = json.optInt(KeyTable.decodeConfigKey("5"));
            gmSlotConfig.maxInterval = json.optInt(KeyTable.decodeConfigKey("6"));
            // count defaults to 1 rather than 0.
            gmSlotConfig.count = json.optInt(KeyTable.decodeConfigKey("7"), 1);
            gmSlotConfig.reportN = json.optBoolean(KeyTable.decodeConfigKey("25"), false);
            gmSlotConfig.preload = json.optBoolean(KeyTable.decodeConfigKey("8"));
            gmSlotConfig.priority = json.optInt(KeyTable.decodeConfigKey("9"));
            gmSlotConfig.expireTime = json.optLong(KeyTable.decodeConfigKey("10"));
            gmSlotConfig.retry = json.optInt(KeyTable.decodeConfigKey("11"));
            gmSlotConfig.reportM = json.optBoolean(KeyTable.decodeConfigKey("12"));
            gmSlotConfig.reportO = json.optBoolean(KeyTable.decodeConfigKey("13"));
            gmSlotConfig.reportP = json.optBoolean(KeyTable.decodeConfigKey("14"));

            JSONArray configs = json.optJSONArray(KeyTable.decodeConfigKey("15"));
            // names is always a non-null list, empty when the array is absent or empty.
            List<String> tempConfigs = new ArrayList<>();
            if (configs != null && configs.length() > 0) {
                for (int i = 0; i < configs.length(); i++) {
                    tempConfigs.add(configs.optString(i));
                }
            }
            gmSlotConfig.names = tempConfigs;
            // Sizes default to 36 and ratios to 3, and all four are narrowed to float.
            gmSlotConfig.sizeW = (float) json.optDouble(KeyTable.decodeConfigKey("17"), 36);
            gmSlotConfig.sizeH = (float) json.optDouble(KeyTable.decodeConfigKey("18"), 36);
            gmSlotConfig.ratioW = (float) json.optDouble(KeyTable.decodeConfigKey("23"), 3);
            gmSlotConfig.ratioH = (float) json.optDouble(KeyTable.decodeConfigKey("24"), 3);
            gmSlotConfig.reportV = json.optBoolean(KeyTable.decodeConfigKey("20"), false);
            gmSlotConfig.reportW = json.optBoolean(KeyTable.decodeConfigKey("21"), false);
            String extras = json.optString(KeyTable.decodeConfigKey("22"));
            // extras stays null when the field is absent or not valid JSON; this inner catch keeps
            // that failure from discarding the rest of the config.
            HashMap<String, String> extraMap = null;
            try {
                if (!TextUtils.isEmpty(extras)) {
                    HashMap<String, String> parsedExtras = new HashMap<>();
                    JSONObject extraObj = new JSONObject(extras);
                    Iterator<String> keys = extraObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = extraObj.optString(key);
                        parsedExtras.put(key, value);
                    }
                    extraMap = parsedExtras;
                }
            } catch (Exception e) {
                //ignore
            }
            gmSlotConfig.extras = extraMap;
        } catch (Exception e) {
            // Any exception in the outer block throws away every value already read and returns a
            // fresh default config.
            gmSlotConfig = new AdConfig();
        }
        return gmSlotConfig;
    }

    /**
     * Splits the item's "imp" object: key "0" fills impressionUrls, and every other all-digit key
     * with a non-zero value becomes a trackerMap entry keyed by that number. For example
     * {"0":["a"],"5":["b"],"x":["c"]} gives impressionUrls ["a"] and trackerMap {5=["b"]}, and "x"
     * is skipped.
     */
    public static void parseImpressionTrackers(JSONObject originAd, AdData item) {
        JSONObject trackers = originAd.optJSONObject("imp");
        if (trackers != null) {
            // parse impression url.
            JSONArray impressions = trackers.optJSONArray("0");
            ArrayList<String> impressionUrls = new ArrayList<>();
            if (impressions != null) {
                for (int i = 0; i < impressions.length(); i++) {
                    impressionUrls.add(impressions.optString(i));
                }
            }
            item.impressionUrls = impressionUrls;

            // parse other tracker.
            HashMap<Long, List<String>> maps = new HashMap<>();
            Iterator<String> keys = trackers.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // A key such as "00" parses to 0, so it is excluded here and, not being exactly
                // "0", never reaches impressionUrls either.
                if (TextUtils.isDigitsOnly(key) && Long.parseLong(key) != 0) {
                    JSONArray jsonArray = trackers.optJSONArray(key);
                    List<String> values = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            values.add(jsonArray.optString(j));
                        }
                    }
                    // Keys are normalized by parsing, so "007" and "7" both map to 7 and the later
                    // one wins.
                    maps.put(Long.valueOf(key), values);
                }
            }
            item.trackerMap = maps;
        }
    }

    /**
     * The body is JSON whose "sundryParams" field is itself a JSON string, so it is parsed twice.
     * All values become strings via optString, and a failure returns whatever was collected so
     * far. The map is always non-null and mutable, which lets parseAdResponse add iReportM to it.
     */
    public static HashMap<String, String> parseSundryParams(String body) {
        HashMap<String, String> map = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                String params = json.optString("sundryParams");
                if (!TextUtils.isEmpty(params)) {
                    JSONObject paramsJson = new JSONObject(params);
                    Iterator<String> keys = paramsJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = paramsJson.optString(key);
                        map.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return map;
    }

    /**
     * Only the first item decides the outcome, through its getStyle and isVideo. A null slot gives
     * 10010, an empty or null list gives 10002, and a self-render slot is accepted without any
     * style check. Other slots are matched by numeric type: 6, 7 and 100 need one fixed style, 8
     * and 5 consult a style group, and any other type fails with 10027.
     */
    public static AdResult checkAdStyle(AdResponse response, AdSlot adSlot) {
        if (adSlot == null) {
            AdErrorImpl adError = new AdErrorImpl();
            adError.code = 10010;
            adError.message = PtgErrorCode.AD_SLOT_ERROR();
            return new AdResult(false, null, adError);
        }
        List<AdData> arrayData = response.list;
        if (arrayData != null && !arrayData.isEmpty()) {
            int st = adSlot.getAdType();
            String style = "";
            boolean materialIsVideo = false;
            // A null first item leaves style empty and video false, so every non-self-render
            // branch below fails with 10027.
            AdData dis = arrayData.get(0);
            if (dis != null) {
                style = dis.getStyle();
                materialIsVideo = dis.isVideo();
            }
            if (adSlot.isSelfRender()) {
                return new AdResult(true, response, null);
            }
            // Each fixed-style branch accepts only an exact string match; for example type 6 with
            // style "201" fails with 10027.
            if (6 == st) {
                if ("101".equals(style)) {
                    return new AdResult(true, response, null);
                }
                AdErrorImpl adError = new AdErrorImpl();
                adError.code = 10027;
                adError.message = PtgErrorCode.AD_STYLE_ERROR();
                return new AdResult(false, null, adError);
            } else if (8 == st) {
                boolean valid = false;
                // Slot type 8 checks against style group 6. The loop stops at the first style
                // whose name equals the item's style, and acceptance then depends on whether the
                // material is video. If no name matches, valid stays false and the result is
                // 10027.
                for (int style2 : StyleGroup.getStyles(6)) {
                    if (StyleChecker.getStyleName(style2).equals(style)) {
                        if (materialIsVideo) {
                            valid = StyleChecker.isVideoSupported(style2);
                        } else {
                            valid = StyleChecker.isSupported(style2);
                        }
                        break;
                    }
                }
                if (valid) {
                    return new AdResult(true, response, null);
                }
                AdErrorImpl adError = new AdErrorImpl();
                adError.code = 10027;
                adError.message = PtgErrorCode.AD_STYLE_ERROR();
                return new AdResult(false, null, adError);
            } else if (5 == st) {
                boolean valid = false;
                // Slot type 5 follows the same steps against style group 7, using StyleCheckerAlt
                // for names and support checks.
                for (int style2 : StyleGroup.getStyles(7)) {
                    if (StyleCheckerAlt.getStyleName(style2).equals(style)) {
                        if (materialIsVideo) {
                            valid = StyleCheckerAlt.isVideoSupported(style2);
                        } else {
                            valid = StyleCheckerAlt.isSupported(style2);
                        }
                        break;
                    }
                }
                if (valid) {
                    return new AdResult(true, response, null);
                }
                AdErrorImpl adError = new AdErrorImpl();
                adError.code = 10027;
                adError.message = PtgErrorCode.AD_STYLE_ERROR();
                return new AdResult(false, null, adError);
            } else if (7 == st) {
                if ("201".equals(style)) {
                    return new AdResult(true, response, null);
                }
                AdErrorImpl adError = new AdErrorImpl();
                adError.code = 10027;
                adError.message = PtgErrorCode.AD_STYLE_ERROR();
                return new AdResult(false, null, adError);
            } else if (100 == st) {
                if ("401".equals(style)) {
                    return new AdResult(true, response, null);
                }
                AdErrorImpl adError = new AdErrorImpl();
                adError.code = 10027;
                adError.message = PtgErrorCode.AD_STYLE_ERROR();
                return new AdResult(false, null, adError);
            } else {
                AdErrorImpl adError = new AdErrorImpl();
                adError.code = 10027;
                adError.message = PtgErrorCode.AD_STYLE_ERROR();
                return new AdResult(false, null, adError);
            }
        } else {
            // parseAdResponse only calls this method with a non-empty list, so this branch serves
            // other callers or direct calls with empty data.
            AdErrorImpl adError = new AdErrorImpl();
            adError.code = 10002;
            adError.message = PtgErrorCode.AD_DATA_ERROR();
            return new AdResult(false, null, adError);
        }
    }
}
