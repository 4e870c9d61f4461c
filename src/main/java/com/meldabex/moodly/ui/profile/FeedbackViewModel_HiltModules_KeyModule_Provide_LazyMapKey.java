package com.meldabex.moodly.ui.profile;

/**
 * Name-keyed form of the FeedbackViewModel entry in the key module's map.
 */
public final class FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class type.
  static FeedbackViewModel keepFieldType;
  /**
   * Must match FeedbackViewModel's fully qualified name exactly.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.profile.FeedbackViewModel";
}
