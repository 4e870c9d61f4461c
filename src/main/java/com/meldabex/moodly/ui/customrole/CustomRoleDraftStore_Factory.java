/*
 * Supplies CustomRoleDraftStore instances to Dagger from a single Context provider. create stores
 * the provider. Each get() fetches a Context and passes it to newInstance, which calls the
 * constructor. Every get() therefore returns a new store unless the result is cached by whoever
 * calls it.
 */
package com.meldabex.moodly.ui.customrole;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CustomRoleDraftStore_Factory implements Factory<CustomRoleDraftStore> {
  private final Provider<Context> contextProvider;

  private CustomRoleDraftStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CustomRoleDraftStore get() {
    return newInstance(contextProvider.get());
  }

  public static CustomRoleDraftStore_Factory create(Provider<Context> contextProvider) {
    return new CustomRoleDraftStore_Factory(contextProvider);
  }

  public static CustomRoleDraftStore newInstance(Context context) {
    return new CustomRoleDraftStore(context);
  }
}
