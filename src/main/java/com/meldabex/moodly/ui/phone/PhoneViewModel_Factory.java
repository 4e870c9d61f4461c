/*
 * Builds PhoneViewModel objects for the dependency graph. Each get() pulls a PhoneApiService from
 * the stored provider and passes it to the constructor. create() only wraps the provider, and
 * newInstance() is the direct path when a service is already at hand.
 */
package com.meldabex.moodly.ui.phone;

import com.meldabex.moodly.data.network.PhoneApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PhoneViewModel_Factory implements Factory<PhoneViewModel> {
  /**
   * This provider is queried on every get(), so whether view models share one service depends on
   * the provider, not on this class.
   */
  private final Provider<PhoneApiService> phoneApiServiceProvider;

  private PhoneViewModel_Factory(Provider<PhoneApiService> phoneApiServiceProvider) {
    this.phoneApiServiceProvider = phoneApiServiceProvider;
  }

  @Override
  public PhoneViewModel get() {
    return newInstance(phoneApiServiceProvider.get());
  }

  public static PhoneViewModel_Factory create(Provider<PhoneApiService> phoneApiServiceProvider) {
    return new PhoneViewModel_Factory(phoneApiServiceProvider);
  }

  public static PhoneViewModel newInstance(PhoneApiService phoneApiService) {
    return new PhoneViewModel(phoneApiService);
  }
}
