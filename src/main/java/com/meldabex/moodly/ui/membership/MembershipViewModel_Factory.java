/*
 * Builds MembershipViewModel for the Dagger graph from a VipRepository provider and an
 * AnalyticsTracker provider. create wraps both providers. Each get() resolves them in that order
 * and passes the results to newInstance, which calls the constructor and returns a new view model
 * every time.
 */
package com.meldabex.moodly.ui.membership;

import com.meldabex.moodly.data.repository.VipRepository;
import com.meldabex.moodly.integration.analytics.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MembershipViewModel_Factory implements Factory<MembershipViewModel> {
  private final Provider<VipRepository> vipRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * Private, so create is the only entry point; the parameter order must match the view model
   * constructor.
   */
  private MembershipViewModel_Factory(Provider<VipRepository> vipRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.vipRepositoryProvider = vipRepositoryProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public MembershipViewModel get() {
    // Both providers are read at call time, so instance sharing follows their own bindings.
    return newInstance(vipRepositoryProvider.get(), analyticsTrackerProvider.get());
  }

  public static MembershipViewModel_Factory create(Provider<VipRepository> vipRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new MembershipViewModel_Factory(vipRepositoryProvider, analyticsTrackerProvider);
  }

  public static MembershipViewModel newInstance(VipRepository vipRepository,
      AnalyticsTracker analyticsTracker) {
    return new MembershipViewModel(vipRepository, analyticsTracker);
  }
}
