/*
 * Holds CustomRoleFlowViewModel's fully qualified name as its lazy class key, with a typed field
 * keeping the class referenced.
 */
package com.meldabex.moodly.ui.customrole;

public final class CustomRoleFlowViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CustomRoleFlowViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel";
}
