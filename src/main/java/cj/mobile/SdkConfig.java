/*
 * Lazily creates one instance under a synchronized getter; appKey and appSecret are static, shared
 * apart from any instance.
 */
package cj.mobile;

/**
 * 配置类
 * 单例对象
 */
public final class SdkConfig {

    public static String appKey;
    public static String appSecret;

    public static SdkConfig instance;

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }



}
