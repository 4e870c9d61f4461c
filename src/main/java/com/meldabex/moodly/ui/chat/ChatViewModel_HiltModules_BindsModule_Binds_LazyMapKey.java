/*
 * Holds the ChatViewModel class name used as the BindsModule lazy map key.
 */
package com.meldabex.moodly.ui.chat;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.ChatViewModel";

  static ChatViewModel keepFieldType;
}
