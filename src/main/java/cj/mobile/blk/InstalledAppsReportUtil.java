/*
 * Decides from the server config key "installed" whether the installed-app list may be reported: a
 * non-empty value enables it only when it trims to "1", while an empty value or any thrown error
 * falls back to true.
 */
package cj.mobile.blk;

import android.text.TextUtils;

public final class InstalledAppsReportUtil {

    /**
     * 是否允许上报已安装应用列表
     * <p>
     * 默认（未配置或解析出错）视为允许：true
     * 配置值：installed = "1" -> true，其他值 -> false
     */
    public static boolean shouldReportInstalled() {

        try {
            String v = AppConfig.getInstance().getConfigString("installed");

            Logger2.d(" server installed = " + v);

            // For example " 1 " gives true and "0" gives false.
            if (!TextUtils.isEmpty(v)) {
                return "1".equals(v.trim());
            }


        } catch (Throwable t) {
            Logger2.logError("InstalledAppsReportUtil shouldReportInstalled parse error: ", t);
        }
        // 默认开启
        return true;
    }
}
