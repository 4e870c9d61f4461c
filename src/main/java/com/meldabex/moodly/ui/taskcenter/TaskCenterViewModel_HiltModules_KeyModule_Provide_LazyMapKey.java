package com.meldabex.moodly.ui.taskcenter;

/**
 * Holds the name of the key class for the key-module entry, matching the binds entry.
 */
public final class TaskCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel";

  /**
   * Reference to the key class so that it is kept.
   */
  static TaskCenterViewModel keepFieldType;
}
