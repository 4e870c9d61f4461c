/*
 * Holds ChatDetailViewModel's fully qualified class name, the string form of the KeyModule map
 * key.
 */
package com.meldabex.moodly.ui.chat;

public final class ChatDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.ChatDetailViewModel";

  static ChatDetailViewModel keepFieldType;
}
