/*
 * Builds WeChatMpBindingViewModel objects for Dagger from three providers: the repository, the
 * auth token store and the scan cooldown store. create captures the providers. Each get resolves
 * all three and passes them to newInstance, which calls the constructor, so every call yields a
 * new view model.
 */
package com.meldabex.moodly.ui.wechat;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.repository.WeChatMpRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WeChatMpBindingViewModel_Factory implements Factory<WeChatMpBindingViewModel> {
  private final Provider<WeChatMpRepository> repositoryProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  /**
   * WeChatMpScanCooldownStore_Factory in this package can build this store from a Context.
   */
  private final Provider<WeChatMpScanCooldownStore> scanCooldownStoreProvider;

  private WeChatMpBindingViewModel_Factory(Provider<WeChatMpRepository> repositoryProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<WeChatMpScanCooldownStore> scanCooldownStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.scanCooldownStoreProvider = scanCooldownStoreProvider;
  }

  /**
   * The arguments are evaluated left to right, so the repository is resolved first and the
   * cooldown store last; if any provider fails, construction stops.
   */
  @Override
  public WeChatMpBindingViewModel get() {
    return newInstance(repositoryProvider.get(), authTokenStoreProvider.get(), scanCooldownStoreProvider.get());
  }

  public static WeChatMpBindingViewModel_Factory create(
      Provider<WeChatMpRepository> repositoryProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<WeChatMpScanCooldownStore> scanCooldownStoreProvider) {
    return new WeChatMpBindingViewModel_Factory(repositoryProvider, authTokenStoreProvider, scanCooldownStoreProvider);
  }

  /**
   * Builds a view model directly from dependencies the caller already has, passing them in this
   * order to the constructor.
   */
  public static WeChatMpBindingViewModel newInstance(WeChatMpRepository repository,
      AuthTokenStore authTokenStore, WeChatMpScanCooldownStore scanCooldownStore) {
    return new WeChatMpBindingViewModel(repository, authTokenStore, scanCooldownStore);
  }
}
