/*
 * Builds LocallyDeletedMessageStore instances for dependency injection. get fetches a Context from
 * the Provider each time and passes it to newInstance, so every call to get returns a freshly
 * constructed store.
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
public final class LocallyDeletedMessageStore_Factory implements Factory<LocallyDeletedMessageStore> {
  // Resolved only when get runs, not when the factory is built.
  private final Provider<Context> contextProvider;

  private LocallyDeletedMessageStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocallyDeletedMessageStore get() {
    return newInstance(contextProvider.get());
  }

  // The only way to create the factory, because its constructor is private.
  public static LocallyDeletedMessageStore_Factory create(Provider<Context> contextProvider) {
    return new LocallyDeletedMessageStore_Factory(contextProvider);
  }

  // Static, so a store can be built directly from a Context without going through a Provider.
  public static LocallyDeletedMessageStore newInstance(Context context) {
    return new LocallyDeletedMessageStore(context);
  }
}
