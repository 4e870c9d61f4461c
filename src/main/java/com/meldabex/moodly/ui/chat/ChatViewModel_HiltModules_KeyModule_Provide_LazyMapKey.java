/*
 * Holds the ChatViewModel class name used as the KeyModule lazy map key.
 */
package com.meldabex.moodly.ui.chat;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.ChatViewModel";

  static ChatViewModel keepFieldType;
}
