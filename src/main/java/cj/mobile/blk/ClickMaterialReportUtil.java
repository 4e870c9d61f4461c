/*
 * Decides from a server-sent setting whether click material reporting is enabled, treating any
 * lookup or parsing failure as disabled.
 */
package cj.mobile.blk;

import android.text.TextUtils;

public final class ClickMaterialReportUtil {
    public static boolean isClickMaterialReportEnabled() {
        try {
            // 服务端下发 c_r_m_d，值为 "1" 时开启点击素材上报
            String enabled = AppConfig.getInstance().getConfigString("c_r_m_d");
            Logger2.debug(" server c_r_m_d = " + enabled);
            // Null or empty gives false; surrounding whitespace is trimmed, so " 1 " enables it
            // while "true" or "01" do not.
            return !TextUtils.isEmpty(enabled) && "1".equals(enabled.trim());
        } catch (Throwable e) {
            Logger2.error("ClickMaterialReportUtil isClickMaterialReportEnabled parse error: ", e);
            return false;
        }
    }
}
