/*
 * Supplies a VipRepository to Dagger from four dependencies: the VIP API service, a Gson instance,
 * the AuthTokenStore and an Android Context. get resolves them in that order and passes them to
 * RepositoryModule.INSTANCE.provideVipRepository through the static provideVipRepository, which
 * throws if the module returns null.
 */
package com.meldabex.moodly.data.di;

import android.content.Context;

import com.google.gson.Gson;
import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.network.VipApiService;
import com.meldabex.moodly.data.repository.VipRepository;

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
public final class RepositoryModule_ProvideVipRepositoryFactory implements Factory<VipRepository> {
  private final Provider<VipApiService> vipApiServiceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  // The Context comes from whatever binding the graph holds for Context; this factory does not
  // choose which kind of Context it receives.
  private final Provider<Context> contextProvider;

  private RepositoryModule_ProvideVipRepositoryFactory(
      Provider<VipApiService> vipApiServiceProvider, Provider<Gson> gsonProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<Context> contextProvider) {
    this.vipApiServiceProvider = vipApiServiceProvider;
    this.gsonProvider = gsonProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.contextProvider = contextProvider;
  }

  // All four providers are resolved on every call, with no instance kept between calls.
  @Override
  public VipRepository get() {
    return provideVipRepository(vipApiServiceProvider.get(), gsonProvider.get(), tokenStoreProvider.get(), contextProvider.get());
  }

  public static RepositoryModule_ProvideVipRepositoryFactory create(
      Provider<VipApiService> vipApiServiceProvider, Provider<Gson> gsonProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideVipRepositoryFactory(vipApiServiceProvider, gsonProvider, tokenStoreProvider, contextProvider);
  }

  // Usable directly when all four objects already exist, with the same null check on the module
  // result.
  public static VipRepository provideVipRepository(VipApiService vipApiService, Gson gson,
      AuthTokenStore tokenStore, Context context) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideVipRepository(vipApiService, gson, tokenStore, context));
  }
}
