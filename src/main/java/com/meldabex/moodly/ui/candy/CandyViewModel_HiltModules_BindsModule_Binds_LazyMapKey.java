/*
 * Holds CandyViewModel's fully qualified class name, the string form of the binds map key.
 */
package com.meldabex.moodly.ui.candy;

public final class CandyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.candy.CandyViewModel";

  static CandyViewModel keepFieldType;
}
