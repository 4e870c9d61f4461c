/*
 * Builds ChatMediaArchiveStore instances for dependency injection. get pulls a Context from the
 * Provider on each call and passes it to newInstance, so every call to get constructs a new store.
 */
package com.meldabex.moodly.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ChatMediaArchiveStore_Factory implements Factory<ChatMediaArchiveStore> {
  // The Context is resolved only when get is called, not when the factory is created.
  private final Provider<Context> contextProvider;

  private ChatMediaArchiveStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatMediaArchiveStore get() {
    return newInstance(contextProvider.get());
  }

  // This is the only way to obtain the factory, because the constructor is private.
  public static ChatMediaArchiveStore_Factory create(Provider<Context> contextProvider) {
    return new ChatMediaArchiveStore_Factory(contextProvider);
  }

  // Static, so a store can also be built directly from a Context without a Provider.
  public static ChatMediaArchiveStore newInstance(Context context) {
    return new ChatMediaArchiveStore(context);
  }
}
