/*
 * Supplies the CharacterApiService: each get takes a Retrofit from the provider stored by create
 * and passes it to NetworkModule's provideCharacterApiService, whose result must not be null.
 */
package com.meldabex.moodly.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideCharacterApiServiceFactory implements Factory<CharacterApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideCharacterApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CharacterApiService get() {
    return provideCharacterApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideCharacterApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCharacterApiServiceFactory(retrofitProvider);
  }

  public static CharacterApiService provideCharacterApiService(Retrofit retrofit) {
    // Direct callers of this static method, not only get, receive the null check, which throws a
    // NullPointerException for a null module result.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCharacterApiService(retrofit));
  }
}
