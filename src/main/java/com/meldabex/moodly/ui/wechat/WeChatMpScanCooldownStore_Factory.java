/*
 * Creates WeChatMpScanCooldownStore objects from a Context supplied by a Dagger Provider. create
 * wraps the provider, and each get reads the Context and builds a new store through newInstance.
 */
package com.meldabex.moodly.ui.wechat;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WeChatMpScanCooldownStore_Factory implements Factory<WeChatMpScanCooldownStore> {
  private final Provider<Context> contextProvider;

  private WeChatMpScanCooldownStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WeChatMpScanCooldownStore get() {
    return newInstance(contextProvider.get());
  }

  public static WeChatMpScanCooldownStore_Factory create(Provider<Context> contextProvider) {
    return new WeChatMpScanCooldownStore_Factory(contextProvider);
  }

  /**
   * Builds a cooldown store directly from a given Context, without going through the provider.
   */
  public static WeChatMpScanCooldownStore newInstance(Context context) {
    return new WeChatMpScanCooldownStore(context);
  }
}
