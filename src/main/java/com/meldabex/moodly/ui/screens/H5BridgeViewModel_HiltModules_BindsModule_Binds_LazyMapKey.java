package com.meldabex.moodly.ui.screens;

/**
 * Holds the key class name as a string so the map key can be matched by name.
 */
public final class H5BridgeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the key class type.
  static H5BridgeViewModel keepFieldType;
  /**
   * Must match H5BridgeViewModel's fully qualified name exactly, or the lookup misses.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.screens.H5BridgeViewModel";
}
