package cj.mobile.adsdk.lib.constants;

/**
 * SDK 常量配置。
 */
public class Constant {
    /**
     * 广告请求业务密钥 KEY。
     */
    public static String REQUEST_DATA_KEY = "YOUR_REQUEST_KEY";

    /**
     * 协议开关。
     */
    public static boolean CP = true;
}
