/*
 * Key name for KeyModule's entry; it must equal CustomRoleFlowViewModel's fully qualified class
 * name, or the lazy key won't match.
 */
package com.meldabex.moodly.ui.customrole;

public final class CustomRoleFlowViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CustomRoleFlowViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel";
}
