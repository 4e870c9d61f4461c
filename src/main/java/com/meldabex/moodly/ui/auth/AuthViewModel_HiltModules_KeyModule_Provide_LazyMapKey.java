/*
 * Names AuthViewModel as the string key for the KeyModule map entry.
 */
package com.meldabex.moodly.ui.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.auth.AuthViewModel";}
