package com.meldabex.moodly.ui.phone;

/**
 * Name-keyed form of the PhoneViewModel entry in the key module's map.
 */
public final class PhoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class type.
  static PhoneViewModel keepFieldType;
  /**
   * Must match PhoneViewModel's fully qualified name exactly.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.phone.PhoneViewModel";
}
