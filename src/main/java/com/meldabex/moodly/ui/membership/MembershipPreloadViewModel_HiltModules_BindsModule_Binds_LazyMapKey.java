/*
 * Holds MembershipPreloadViewModel's fully qualified name as its lazy class key, with a typed
 * field keeping the class referenced.
 */
package com.meldabex.moodly.ui.membership;

public final class MembershipPreloadViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MembershipPreloadViewModel keepFieldType;

  public static String lazyClassKeyName = "com.meldabex.moodly.ui.membership.MembershipPreloadViewModel";
}
