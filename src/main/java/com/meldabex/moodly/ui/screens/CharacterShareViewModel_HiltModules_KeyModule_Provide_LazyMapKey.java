package com.meldabex.moodly.ui.screens;

/**
 * Name-keyed form of the CharacterShareViewModel entry in the key module's map.
 */
public final class CharacterShareViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class type.
  static CharacterShareViewModel keepFieldType;
  /**
   * Must match CharacterShareViewModel's fully qualified name exactly.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.screens.CharacterShareViewModel";
}
