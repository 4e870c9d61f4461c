package com.meldabex.moodly.ui.wechat;

/**
 * Holds the name of the key class for the binds entry, so the class need not be loaded while the
 * map is built.
 */
public final class WeChatMpBindingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Fully qualified name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel";

  /**
   * Reference to the key class so that it is kept.
   */
  static WeChatMpBindingViewModel keepFieldType;
}
