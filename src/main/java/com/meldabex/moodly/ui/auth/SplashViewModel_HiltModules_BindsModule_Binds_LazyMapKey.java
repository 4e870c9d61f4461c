/*
 * Names SplashViewModel as the string key for the BindsModule map entry.
 */
package com.meldabex.moodly.ui.auth;

public final class SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SplashViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.auth.SplashViewModel";}
