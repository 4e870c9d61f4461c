/*
 * Supplies the repository to Dagger's object graph: each get call takes the API service from the
 * stored provider and hands it to the module's provider method, which builds the repository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.WeChatMpApiService;
import com.meldabex.moodly.data.repository.WeChatMpRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideWeChatMpRepositoryFactory implements Factory<WeChatMpRepository> {
  private final Provider<WeChatMpApiService> weChatMpApiServiceProvider;

  // Private, so instances come only through create.
  private RepositoryModule_ProvideWeChatMpRepositoryFactory(
      Provider<WeChatMpApiService> weChatMpApiServiceProvider) {
    this.weChatMpApiServiceProvider = weChatMpApiServiceProvider;
  }

  @Override
  public WeChatMpRepository get() {
    // The service provider is asked again on every call; this factory keeps no repository instance
    // of its own.
    return provideWeChatMpRepository(weChatMpApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideWeChatMpRepositoryFactory create(
      Provider<WeChatMpApiService> weChatMpApiServiceProvider) {
    return new RepositoryModule_ProvideWeChatMpRepositoryFactory(weChatMpApiServiceProvider);
  }

  public static WeChatMpRepository provideWeChatMpRepository(
      WeChatMpApiService weChatMpApiService) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null repository.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideWeChatMpRepository(weChatMpApiService));
  }
}
