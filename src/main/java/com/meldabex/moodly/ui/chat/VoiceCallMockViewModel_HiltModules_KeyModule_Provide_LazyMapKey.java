/*
 * Holds the VoiceCallMockViewModel class name used as the KeyModule lazy map key.
 */
package com.meldabex.moodly.ui.chat;

public final class VoiceCallMockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.chat.VoiceCallMockViewModel";

  static VoiceCallMockViewModel keepFieldType;
}
