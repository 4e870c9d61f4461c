package com.meldabex.moodly.ui.voice;

/**
 * Holds the name of the key class for the key-module entry, matching the binds entry.
 */
public final class VoiceLibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.voice.VoiceLibraryViewModel";

  /**
   * Reference to the key class so that it is kept.
   */
  static VoiceLibraryViewModel keepFieldType;
}
