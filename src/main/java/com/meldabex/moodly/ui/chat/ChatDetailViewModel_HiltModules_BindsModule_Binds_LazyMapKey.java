/*
 * Holds ChatDetailViewModel's fully qualified class name, the string form of the binds map key.
 */
package com.meldabex.moodly.ui.chat;

public final class ChatDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.ChatDetailViewModel";

  static ChatDetailViewModel keepFieldType;
}
