/*
 * Holds, as a plain string, the class name that stands for the YouthModeViewModel key of
 * BindsModule's map entry.
 */
package com.meldabex.moodly.ui.youth;

public final class YouthModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps the YouthModeViewModel type referenced so the class stays available under its name.
   */
  static YouthModeViewModel keepFieldType;

  /**
   * Must equal YouthModeViewModel's fully qualified name, or lookup by key fails.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.youth.YouthModeViewModel";}
