package com.meldabex.moodly.ui.screens;

/**
 * Holds the class-name string for the lazy map key, so the key class itself need not be loaded
 * while the map is built.
 */
public final class RoleListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.screens.RoleListViewModel";

  /**
   * Reference to the key class so that it is kept.
   */
  static RoleListViewModel keepFieldType;
}
