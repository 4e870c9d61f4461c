/*
 * Builds TaskCenterViewModel objects for Dagger from one Provider per constructor dependency. The
 * static create method wraps six providers in a factory. Each get call then reads every provider
 * and passes the six values to newInstance, which calls the view model constructor. The factory
 * holds no state besides the providers, so every get call builds a separate view model.
 */
package com.meldabex.moodly.ui.taskcenter;

import com.meldabex.moodly.ads.RewardedAdCoordinator;
import com.meldabex.moodly.core.CurrentUserProvider;
import com.meldabex.moodly.data.repository.CheckInRepository;
import com.meldabex.moodly.data.repository.StartupStrategyRepository;
import com.meldabex.moodly.data.repository.TaskCenterRepository;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TaskCenterViewModel_Factory implements Factory<TaskCenterViewModel> {
  /**
   * The providers are fixed at construction and read only inside get, so each dependency is
   * fetched when a view model is built, not when the factory is made.
   */
  private final Provider<CheckInRepository> checkInRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<StartupStrategyRepository> startupStrategyRepositoryProvider;

  private final Provider<TaskCenterRepository> taskCenterRepositoryProvider;

  private final Provider<CurrentUserProvider> currentUserProvider;

  private final Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider;

  /**
   * Private, so instances come only through create; the parameters are in the same order that get
   * reads the providers.
   */
  private TaskCenterViewModel_Factory(
      Provider<CheckInRepository> checkInRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<StartupStrategyRepository> startupStrategyRepositoryProvider,
      Provider<TaskCenterRepository> taskCenterRepositoryProvider,
      Provider<CurrentUserProvider> currentUserProvider,
      Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider) {
    this.checkInRepositoryProvider = checkInRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.startupStrategyRepositoryProvider = startupStrategyRepositoryProvider;
    this.taskCenterRepositoryProvider = taskCenterRepositoryProvider;
    this.currentUserProvider = currentUserProvider;
    this.rewardedAdCoordinatorProvider = rewardedAdCoordinatorProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are resolved in the listed order;
   * if any one throws, the view model is never constructed.
   */
  @Override
  public TaskCenterViewModel get() {
    return newInstance(checkInRepositoryProvider.get(), userRepositoryProvider.get(), startupStrategyRepositoryProvider.get(), taskCenterRepositoryProvider.get(), currentUserProvider.get(), rewardedAdCoordinatorProvider.get());
  }

  public static TaskCenterViewModel_Factory create(
      Provider<CheckInRepository> checkInRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<StartupStrategyRepository> startupStrategyRepositoryProvider,
      Provider<TaskCenterRepository> taskCenterRepositoryProvider,
      Provider<CurrentUserProvider> currentUserProvider,
      Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider) {
    return new TaskCenterViewModel_Factory(checkInRepositoryProvider, userRepositoryProvider, startupStrategyRepositoryProvider, taskCenterRepositoryProvider, currentUserProvider, rewardedAdCoordinatorProvider);
  }

  /**
   * Lets a caller that already holds the six dependencies build a view model without providers;
   * the arguments go unchanged, in this order, to the TaskCenterViewModel constructor.
   */
  public static TaskCenterViewModel newInstance(CheckInRepository checkInRepository,
      UserRepository userRepository, StartupStrategyRepository startupStrategyRepository,
      TaskCenterRepository taskCenterRepository, CurrentUserProvider currentUserProvider,
      RewardedAdCoordinator rewardedAdCoordinator) {
    return new TaskCenterViewModel(checkInRepository, userRepository, startupStrategyRepository, taskCenterRepository, currentUserProvider, rewardedAdCoordinator);
  }
}
