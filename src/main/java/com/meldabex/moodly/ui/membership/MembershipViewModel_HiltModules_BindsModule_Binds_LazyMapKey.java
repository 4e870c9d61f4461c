/*
 * Holds MembershipViewModel's fully qualified name for the lazy class key, plus a field keeping
 * the class referenced.
 */
package com.meldabex.moodly.ui.membership;

public final class MembershipViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MembershipViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.membership.MembershipViewModel";
}
