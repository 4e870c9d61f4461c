/*
 * Key name for KeyModule's entry; it must match MembershipViewModel's fully qualified class name.
 */
package com.meldabex.moodly.ui.membership;

public final class MembershipViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MembershipViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.membership.MembershipViewModel";
}
