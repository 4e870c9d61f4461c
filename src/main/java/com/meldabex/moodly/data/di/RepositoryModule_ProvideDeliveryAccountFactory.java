/*
 * Supplies a DeliveryAccount to Dagger by reading the AuthTokenStore provider and passing the
 * store to RepositoryModule.INSTANCE.provideDeliveryAccount.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.stream.DeliveryAccount;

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
public final class RepositoryModule_ProvideDeliveryAccountFactory implements Factory<DeliveryAccount> {
  // Held as a provider so the token store is obtained only when get is called, not when create
  // builds the factory.
  private final Provider<AuthTokenStore> authProvider;

  private RepositoryModule_ProvideDeliveryAccountFactory(Provider<AuthTokenStore> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public DeliveryAccount get() {
    return provideDeliveryAccount(authProvider.get());
  }

  public static RepositoryModule_ProvideDeliveryAccountFactory create(
      Provider<AuthTokenStore> authProvider) {
    return new RepositoryModule_ProvideDeliveryAccountFactory(authProvider);
  }

  // Rejects a null account from the module with an exception rather than handing null to the
  // caller.
  public static DeliveryAccount provideDeliveryAccount(AuthTokenStore auth) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideDeliveryAccount(auth));
  }
}
