package com.meldabex.moodly.ui.phone;

/**
 * Holds the key class name as a string so the map key can be matched by name.
 */
public final class PhoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the key class type.
  static PhoneViewModel keepFieldType;
  /**
   * Must match the fully qualified name of PhoneViewModel, or the lookup by key misses.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.phone.PhoneViewModel";
}
