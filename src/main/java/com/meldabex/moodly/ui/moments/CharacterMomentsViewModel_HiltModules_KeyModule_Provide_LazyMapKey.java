/*
 * Keeps CharacterMomentsViewModel's qualified name as its lazy map key string, which must match
 * the class.
 */
package com.meldabex.moodly.ui.moments;

public final class CharacterMomentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CharacterMomentsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.moments.CharacterMomentsViewModel";
}
