package com.meldabex.moodly.ui.profile;

/**
 * Name-keyed form of the ProfileViewModel entry in the key module's map.
 */
public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class type.
  static ProfileViewModel keepFieldType;
  /**
   * Must match ProfileViewModel's fully qualified name exactly.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.profile.ProfileViewModel";
}
