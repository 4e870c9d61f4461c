package com.meldabex.moodly.ui.screens;

/**
 * Name-keyed form of the H5BridgeViewModel entry in the key module's map.
 */
public final class H5BridgeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class type.
  static H5BridgeViewModel keepFieldType;
  /**
   * Must match H5BridgeViewModel's fully qualified name exactly.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.screens.H5BridgeViewModel";
}
