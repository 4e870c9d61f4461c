/*
 * Creates VoiceCloneTaskStore objects from a Context supplied by a Dagger Provider. create wraps
 * the provider, and each get reads the Context and builds a new store through newInstance.
 */
package com.meldabex.moodly.ui.voice;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceCloneTaskStore_Factory implements Factory<VoiceCloneTaskStore> {
  private final Provider<Context> contextProvider;

  private VoiceCloneTaskStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceCloneTaskStore get() {
    return newInstance(contextProvider.get());
  }

  public static VoiceCloneTaskStore_Factory create(Provider<Context> contextProvider) {
    return new VoiceCloneTaskStore_Factory(contextProvider);
  }

  /**
   * Builds a store directly from a given Context, without going through the provider.
   */
  public static VoiceCloneTaskStore newInstance(Context context) {
    return new VoiceCloneTaskStore(context);
  }
}
