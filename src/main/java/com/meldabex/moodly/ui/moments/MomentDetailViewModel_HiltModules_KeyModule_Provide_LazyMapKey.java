/*
 * Keeps MomentDetailViewModel's qualified name as its lazy map key string, which must match the
 * class.
 */
package com.meldabex.moodly.ui.moments;

public final class MomentDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MomentDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.moments.MomentDetailViewModel";
}
