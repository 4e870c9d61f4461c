/*
 * Names SplashViewModel as the string key for the KeyModule map entry.
 */
package com.meldabex.moodly.ui.auth;

public final class SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SplashViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.auth.SplashViewModel";}
