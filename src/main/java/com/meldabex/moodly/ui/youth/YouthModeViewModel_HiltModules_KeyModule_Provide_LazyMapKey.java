/*
 * Holds, as a plain string, the class name that stands for the YouthModeViewModel key of
 * KeyModule's Boolean entry.
 */
package com.meldabex.moodly.ui.youth;

public final class YouthModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps the YouthModeViewModel type referenced for the key-module entry.
   */
  static YouthModeViewModel keepFieldType;

  /**
   * Must equal YouthModeViewModel's fully qualified name, or lookup by key fails.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.youth.YouthModeViewModel";}
