package com.meldabex.moodly.ui.screens;

/**
 * Name-keyed form of the RoleDetailViewModel entry in the key module's map.
 */
public final class RoleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class type.
  static RoleDetailViewModel keepFieldType;
  /**
   * Must match RoleDetailViewModel's fully qualified name exactly.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.screens.RoleDetailViewModel";
}
