/**
 * Build constants the app reads. The WeChat AppID is the same placeholder WeChatPayHelper holds;
 * a release build puts the real one here.
 */
package com.meldabex.moodly;

public final class BuildConfig {
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
