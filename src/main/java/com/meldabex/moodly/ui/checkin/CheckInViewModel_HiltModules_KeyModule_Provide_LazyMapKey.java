/*
 * Same key name as the binds entry, for the KeyModule map entry; the string must match
 * CheckInViewModel's real class name.
 */
package com.meldabex.moodly.ui.checkin;

public final class CheckInViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CheckInViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.checkin.CheckInViewModel";
}
