package com.meldabex.moodly.ui.profile;

/**
 * Holds the key class name as a string so the map key can be matched by name.
 */
public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the key class type.
  static ProfileViewModel keepFieldType;
  /**
   * Must match ProfileViewModel's fully qualified name exactly, or the lookup misses.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.profile.ProfileViewModel";
}
