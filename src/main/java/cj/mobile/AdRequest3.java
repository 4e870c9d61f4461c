/*
 * Serializable bag of public request fields, four of them read through getters, plus one static
 * map shared by every request.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.model.AppInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class AdRequest3 implements Serializable {
  /**
   * Process-wide Boolean per AdData; keys are held weakly, so entries vanish once a key is
   * collected, and synchronizedMap locks single calls only, so iterating needs a lock on the map
   * itself.
   */
  public static final Map<AdData, Boolean> sharedFlags =
      Collections.synchronizedMap(new WeakHashMap<>());
  public String adId;
  public boolean primaryFlag;
  public String name;
  public boolean secondaryFlag;
  public String tag;
  public String source;
  public Map<String, Object> extras;
  public String adType;
  public String channel;
  public AppInfo appInfo;
  public boolean extraFlag;
  public boolean cached;

  public final String getAdType() {
    return this.adType;
  }

  public final String getAdId() {
    return this.adId;
  }

  public final Map<String, Object> getExtras() {
    return this.extras;
  }

  public final boolean getCached() {
    return this.cached;
  }
}
