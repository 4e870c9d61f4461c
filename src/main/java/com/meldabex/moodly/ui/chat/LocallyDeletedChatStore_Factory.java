/*
 * Builds LocallyDeletedChatStore objects from an injected Context. create wraps a Context
 * provider, and get asks that provider for a Context each time and passes it to newInstance, so
 * every get call makes a new store.
 */
package com.meldabex.moodly.ui.chat;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocallyDeletedChatStore_Factory implements Factory<LocallyDeletedChatStore> {
  private final Provider<Context> contextProvider;

  private LocallyDeletedChatStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocallyDeletedChatStore get() {
    return newInstance(contextProvider.get());
  }

  public static LocallyDeletedChatStore_Factory create(Provider<Context> contextProvider) {
    return new LocallyDeletedChatStore_Factory(contextProvider);
  }

  public static LocallyDeletedChatStore newInstance(Context context) {
    return new LocallyDeletedChatStore(context);
  }
}
