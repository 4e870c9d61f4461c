package com.meldabex.moodly.ui.screens;

/**
 * Holds the key class name as a string so the map key can be matched by name.
 */
public final class CharacterShareViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the key class type.
  static CharacterShareViewModel keepFieldType;
  /**
   * Must match CharacterShareViewModel's fully qualified name exactly, or the lookup misses.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.screens.CharacterShareViewModel";
}
