/*
 * Builds StickerLibraryCacheStore objects for Dagger: get pulls a Context and a
 * ChatMediaArchiveStore from the two providers stored at construction and passes them to the
 * store's constructor through newInstance. The constructor is private, so factories come only from
 * create, while newInstance lets callers build a store from plain values without any provider.
 */
package com.meldabex.moodly.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class StickerLibraryCacheStore_Factory implements Factory<StickerLibraryCacheStore> {
  private final Provider<Context> contextProvider;

  private final Provider<ChatMediaArchiveStore> mediaArchiveStoreProvider;

  private StickerLibraryCacheStore_Factory(Provider<Context> contextProvider,
      Provider<ChatMediaArchiveStore> mediaArchiveStoreProvider) {
    this.contextProvider = contextProvider;
    this.mediaArchiveStoreProvider = mediaArchiveStoreProvider;
  }

  @Override
  public StickerLibraryCacheStore get() {
    // Both providers are asked again on every call, and a new store is built each time.
    return newInstance(contextProvider.get(), mediaArchiveStoreProvider.get());
  }

  public static StickerLibraryCacheStore_Factory create(Provider<Context> contextProvider,
      Provider<ChatMediaArchiveStore> mediaArchiveStoreProvider) {
    return new StickerLibraryCacheStore_Factory(contextProvider, mediaArchiveStoreProvider);
  }

  public static StickerLibraryCacheStore newInstance(Context context,
      ChatMediaArchiveStore mediaArchiveStore) {
    return new StickerLibraryCacheStore(context, mediaArchiveStore);
  }
}
