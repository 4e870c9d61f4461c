/*
 * Deep-link helpers with no shared state: one turns a failure code and a package name into a
 * report map, two read server values from AppConfig and fall back to fixed defaults when a value
 * is missing, invalid or rejected, and one checks the device vendor together with the SDK level.
 */
package cj.mobile.blk;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 深度链接工具类
 */
public final class DpUtils {

    /**
     * 构建深链调用失败原因参数
     */
    public static HashMap<String, Object> buildFailureMap(int deepLinkCode, String packageName) {
        HashMap<String, Object> failureMap = new HashMap<>();
        failureMap.put("dp_fail_code", deepLinkCode);
        String reason;
        // Codes 1002 and 1004 both give app_not_installed, 1003 gives user_cancelled, and any
        // other code, such as 0, gives exec_failed.
        switch (deepLinkCode) {
            case 1002:
                reason = "app_not_installed";
                break;
            case 1003:
                reason = "user_cancelled";
                break;
            case 1004:
                reason = "app_not_installed";
                break;
            default:
                reason = "exec_failed";
                break;
        }
        failureMap.put("dp_fail_reason", reason);
        // A null or empty package name leaves dp_pkg out of the map.
        if (!TextUtils.isEmpty(packageName)) {
            failureMap.put("dp_pkg", packageName);
        }
        return failureMap;
    }

    /**
     * 解析server下发的正数配置
     * 解析失败、未配置或不大于0时返回默认值。
     *
     * @param key server参数名
     * @param defaultSecs 解析失败（包括未下发配置）时的默认值
     */
    public static long getServerLong(String key, long defaultSecs) {
        try {
            String val = AppConfig.getInstance().getConfigString(key);
            Logger2.debug(" server " + key + " = " + val);
            if (!TextUtils.isEmpty(val)) {
                // Trimming lets " 30 " parse to 30; text like "abc" throws and is caught below, so
                // the default is returned.
                long seconds = Long.parseLong(val.trim());
                // Zero or negative values such as "-5" also fall through to the default, and
                // accepted values are returned unchanged, with no unit conversion.
                if (seconds > 0) {
                    return seconds;
                }
            }
        } catch (Throwable t) {
            Logger2.error("DCodes " + key + " parse error: ", t);
        }
        return defaultSecs;
    }

    /**
     * 判断当前设备是否为华为或小米机型，且系统版本是 Android 16（SDK 36）及以上。
     *
     * @return true=华为/小米 + SDK 36+；false=其他厂商或低版本系统
     */
    public static boolean isRestrictedDevice() {
        return (RomUtils.isHuawei() || RomUtils.isXiaomi()) && Build.VERSION.SDK_INT >= 36;
    }

    /**
     * 解析下发的ov16（未下发或解析异常时默认true，下发时仅为‘1’才为true）
     */
    public static boolean isOv16Enabled() {
        try {
            String val = AppConfig.getInstance().getConfigString("ov16");
            Logger2.debug(" server ov16 = " + val);
            if (!TextUtils.isEmpty(val)) {
                // Only "1" after trimming turns the flag on; "0" or "true" turn it off.
                return "1".equals(val.trim());
            }
        } catch (Throwable ignored) {
        }
        return true;
    }


}
