/*
 * Holds ChatSettingsViewModel's fully qualified class name, the string form of the binds map key.
 */
package com.meldabex.moodly.ui.chat;

public final class ChatSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.ChatSettingsViewModel";

  static ChatSettingsViewModel keepFieldType;
}
