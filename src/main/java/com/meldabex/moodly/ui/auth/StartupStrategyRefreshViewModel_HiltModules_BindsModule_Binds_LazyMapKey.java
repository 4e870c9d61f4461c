/*
 * Names StartupStrategyRefreshViewModel as the string key for the BindsModule map entry, keeping
 * the class type referenced.
 */
package com.meldabex.moodly.ui.auth;

public final class StartupStrategyRefreshViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StartupStrategyRefreshViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel";}
