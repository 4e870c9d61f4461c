package cj.mobile.wm.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cj.mobile.wm.common";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "cj.mobile.wm.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final String DEFAULT_URL = "https://sdk.adserver.example/";
  public static final boolean REPLACE_URL = true;
  public static final boolean LOG = false;
  public static final String SDK_VERSION = "";
  public static final String SDK_PLUGIN_VERSION = "7.19.25";
  public static final String CHANNEL_PLUGIN_NAME = "";
}
