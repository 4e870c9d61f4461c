/*
 * Holds the VoiceCallMockViewModel class name used as the BindsModule lazy map key.
 */
package com.meldabex.moodly.ui.chat;

public final class VoiceCallMockViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.VoiceCallMockViewModel";

  static VoiceCallMockViewModel keepFieldType;
}
