package com.meldabex.moodly.ui.taskcenter;

/**
 * Holds the name of the key class for the binds entry, so the key class need not be loaded while
 * the map is built.
 */
public final class TaskCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Fully qualified name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel";

  /**
   * Reference to the key class so that it is kept.
   */
  static TaskCenterViewModel keepFieldType;
}
