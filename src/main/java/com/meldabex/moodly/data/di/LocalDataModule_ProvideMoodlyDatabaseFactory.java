/*
 * Supplies the MoodlyDatabase for injection: get() resolves the Context provider and passes the
 * Context to LocalDataModule.INSTANCE.provideMoodlyDatabase.
 */
package com.meldabex.moodly.data.di;

import android.content.Context;

import com.meldabex.moodly.data.local.MoodlyDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class LocalDataModule_ProvideMoodlyDatabaseFactory implements Factory<MoodlyDatabase> {
  private final Provider<Context> contextProvider;

  private LocalDataModule_ProvideMoodlyDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MoodlyDatabase get() {
    // No instance is kept here; every get() calls the module method with a freshly resolved
    // Context.
    return provideMoodlyDatabase(contextProvider.get());
  }

  public static LocalDataModule_ProvideMoodlyDatabaseFactory create(Provider<Context> contextProvider) {
    return new LocalDataModule_ProvideMoodlyDatabaseFactory(contextProvider);
  }

  public static MoodlyDatabase provideMoodlyDatabase(Context context) {
    // A null result from the module makes checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(LocalDataModule.INSTANCE.provideMoodlyDatabase(context));
  }
}
