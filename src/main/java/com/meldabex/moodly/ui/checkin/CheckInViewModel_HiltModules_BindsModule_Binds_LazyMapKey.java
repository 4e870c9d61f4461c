/*
 * Holds CheckInViewModel's fully qualified name for the lazy class key, plus a typed field that
 * keeps the class referenced.
 */
package com.meldabex.moodly.ui.checkin;

public final class CheckInViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CheckInViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.checkin.CheckInViewModel";
}
