/*
 * Key name for KeyModule's entry; it must equal MembershipPreloadViewModel's fully qualified class
 * name, or the lazy key won't match.
 */
package com.meldabex.moodly.ui.membership;

public final class MembershipPreloadViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MembershipPreloadViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.membership.MembershipPreloadViewModel";
}
