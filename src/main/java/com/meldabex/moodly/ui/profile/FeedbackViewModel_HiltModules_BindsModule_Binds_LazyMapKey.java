package com.meldabex.moodly.ui.profile;

/**
 * Holds the key class name as a string so the map key can be matched by name.
 */
public final class FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the key class type.
  static FeedbackViewModel keepFieldType;
  /**
   * Must match FeedbackViewModel's fully qualified name exactly, or the lookup misses.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.profile.FeedbackViewModel";
}
