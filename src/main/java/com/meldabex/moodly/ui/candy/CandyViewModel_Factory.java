/*
 * Builds CandyViewModel objects from four dependency providers. create stores the providers. Each
 * get call then pulls one value from each provider and passes them to newInstance, which runs the
 * view model constructor. newInstance can also be called directly with dependencies the caller
 * already holds.
 */
package com.meldabex.moodly.ui.candy;

import com.meldabex.moodly.ads.RewardedAdCoordinator;
import com.meldabex.moodly.data.repository.CandyRepository;
import com.meldabex.moodly.data.repository.TaskCenterRepository;
import com.meldabex.moodly.integration.analytics.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Holds providers rather than resolved values, so nothing is looked up until get runs. A null
 * provider passed to create is stored as is and fails only at that first get.
 */
public final class CandyViewModel_Factory implements Factory<CandyViewModel> {
  private final Provider<CandyRepository> candyRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<TaskCenterRepository> taskCenterRepositoryProvider;

  private final Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider;

  private CandyViewModel_Factory(Provider<CandyRepository> candyRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<TaskCenterRepository> taskCenterRepositoryProvider,
      Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider) {
    this.candyRepositoryProvider = candyRepositoryProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.taskCenterRepositoryProvider = taskCenterRepositoryProvider;
    this.rewardedAdCoordinatorProvider = rewardedAdCoordinatorProvider;
  }

  @Override
  public CandyViewModel get() {
    // Each call yields a new CandyViewModel because newInstance always uses new; whether the four
    // dependencies are fresh or shared depends on the providers. Java evaluates the get calls left
    // to right, in the constructor's parameter order.
    return newInstance(candyRepositoryProvider.get(), analyticsTrackerProvider.get(), taskCenterRepositoryProvider.get(), rewardedAdCoordinatorProvider.get());
  }

  public static CandyViewModel_Factory create(
      Provider<CandyRepository> candyRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<TaskCenterRepository> taskCenterRepositoryProvider,
      Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider) {
    // The constructor is private, so this is the only way to obtain a factory from outside the
    // class.
    return new CandyViewModel_Factory(candyRepositoryProvider, analyticsTrackerProvider, taskCenterRepositoryProvider, rewardedAdCoordinatorProvider);
  }

  public static CandyViewModel newInstance(CandyRepository candyRepository,
      AnalyticsTracker analyticsTracker, TaskCenterRepository taskCenterRepository,
      RewardedAdCoordinator rewardedAdCoordinator) {
    return new CandyViewModel(candyRepository, analyticsTracker, taskCenterRepository, rewardedAdCoordinator);
  }
}
