/*
 * Holds one shared configuration object, created lazily through double-checked locking. It carries
 * a JSON config, per-key scene configs and ad templates, and a list of package entries. All
 * instance fields start unset and each getter tolerates null. When no package list is set, a
 * fallback list is built once from the fixed package names and shared by every caller. Config
 * values are always returned as strings, never null.
 */
package cj.mobile.blk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/*
 * @Description: 全局配置
 */
public class AppConfig {

    public JSONObject jsonConfig;
    public ArrayList<AppInfo2> packageInfos;

    public SparseArray<SceneConfig> typedConfigs;

    public SparseArray<AdTemplate> adTemplates;

    /**
     * Marked volatile so the double-checked locking in getInstance never exposes a partly
     * constructed object to another thread.
     */
    public static volatile AppConfig instance = null;

    public static final List<String> excludedPackages = Collections.unmodifiableList(Arrays.asList(
            "com.alibaba.wireless", "com.baidu.searchbox", "com.baidu.searchbox.lite",
            "me.ele", "com.jingdong.app.mall", "com.smile.gifmaker",
            "com.kuaishou.nebula", "com.sankuai.meituan", "com.sankuai.meituan.takeoutnew",
            "com.xunmeng.pinduoduo", "com.taobao.taobao", "com.taobao.litetao",
            "com.taobao.idlefish", "com.eg.android.AlipayGphone", "com.kmxs.reader",
            "com.ss.android.ugc.aweme", "com.tencent.qqmusic", "com.aliyun.tongyi",
            "com.ss.android.article.news", "com.tencent.hunyuan.app.chat", "com.larus.nova",
            "com.qiyi.video", "com.kugou.android", "com.zhihu.android",
            "com.tmall.wireless", "com.tencent.qqlive", "com.cainiao.wireless",
            "com.quark.browser", "com.youku.phone", "com.ss.android.ugc.livelite",
            "com.ss.android.ugc.aweme.lite", "com.sdu.didi.psnger", "ctrip.android.view",
            "com.ss.android.article.lite"
    ));

    public static volatile ArrayList<AppInfo2> defaultPackageInfos;

    public ArrayList<AppInfo2> getPackageInfos() {
        // A non-empty assigned list takes priority; a null or empty one falls through to the
        // shared defaults.
        if (packageInfos != null && !packageInfos.isEmpty()) {
            return packageInfos;
        }
        if (defaultPackageInfos == null) {
            synchronized (AppConfig.class) {
                // The second check inside the lock stops two racing threads from each building a
                // list. The field is assigned only after the loop completes, so readers never see
                // a half-filled list.
                if (defaultPackageInfos == null) {
                    ArrayList<AppInfo2> infos = new ArrayList<>(excludedPackages.size());
                    for (String pkgName : excludedPackages) {
                        AppInfo2 appInfo = new AppInfo2();
                        // Each default entry sets only packageName; its other fields stay at their
                        // defaults.
                        appInfo.packageName = pkgName;
                        infos.add(appInfo);
                    }
                    defaultPackageInfos = infos;
                }
            }
        }
        return defaultPackageInfos;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public AdTemplate getTemplate(int key) {
        // Returns null both when no templates are set and when the key is absent.
        return adTemplates == null ? null : adTemplates.get(key);
    }

    /**
     * 读取配置值，缺失时返回空串，布尔值转为 "1"/"0"
     */
    public String getConfigString(String key) {
        try {
            if (jsonConfig != null && key != null && !key.isEmpty()) {
                // A missing key yields an empty string rather than going through opt.
                if (!jsonConfig.has(key)) {
                    return "";
                }
                Object value = jsonConfig.opt(key);
                if (value != null && value != JSONObject.NULL) {
                    if (value instanceof String) {
                        return (String) value;
                    }
                    if (value instanceof Number) {
                        return value.toString();
                    }
                    if (value instanceof Boolean) {
                        // For example, true becomes "1" and false becomes "0". JSON null, a null
                        // or empty key, and any thrown error all fall through to the empty string
                        // below.
                        return ((Boolean) value).booleanValue() ? "1" : "0";
                    }
                    return value.toString();
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

}
