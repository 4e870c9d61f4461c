/*
 * Keeps MomentsFeedViewModel's qualified name as its lazy map key string, which must match the
 * class.
 */
package com.meldabex.moodly.ui.moments;

public final class MomentsFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MomentsFeedViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.moments.MomentsFeedViewModel";
}
