/*
 * Single-dependency factory for MembershipPreloadViewModel. create stores the VipRepository
 * provider. Each get() resolves the provider and passes the result to newInstance, which returns a
 * new view model on every call.
 */
package com.meldabex.moodly.ui.membership;

import com.meldabex.moodly.data.repository.VipRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MembershipPreloadViewModel_Factory implements Factory<MembershipPreloadViewModel> {
  private final Provider<VipRepository> vipRepositoryProvider;

  private MembershipPreloadViewModel_Factory(Provider<VipRepository> vipRepositoryProvider) {
    this.vipRepositoryProvider = vipRepositoryProvider;
  }

  @Override
  public MembershipPreloadViewModel get() {
    // The repository is read on each get(), so a provider that returns one shared instance gives
    // every view model the same repository.
    return newInstance(vipRepositoryProvider.get());
  }

  public static MembershipPreloadViewModel_Factory create(
      Provider<VipRepository> vipRepositoryProvider) {
    return new MembershipPreloadViewModel_Factory(vipRepositoryProvider);
  }

  public static MembershipPreloadViewModel newInstance(VipRepository vipRepository) {
    return new MembershipPreloadViewModel(vipRepository);
  }
}
