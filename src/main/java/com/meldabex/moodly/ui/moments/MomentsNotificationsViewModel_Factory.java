/*
 * Builds MomentsNotificationsViewModel instances for Dagger from a single moments-repository
 * provider, asking that provider for a value on each get() call.
 */
package com.meldabex.moodly.ui.moments;

import com.meldabex.moodly.data.repository.MomentsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MomentsNotificationsViewModel_Factory implements Factory<MomentsNotificationsViewModel> {
  private final Provider<MomentsRepository> momentsRepositoryProvider;

  /**
   * Private; create() is the only way in, and the stored provider stays uncalled until get() runs.
   */
  private MomentsNotificationsViewModel_Factory(
      Provider<MomentsRepository> momentsRepositoryProvider) {
    this.momentsRepositoryProvider = momentsRepositoryProvider;
  }

  @Override
  public MomentsNotificationsViewModel get() {
    return newInstance(momentsRepositoryProvider.get());
  }

  public static MomentsNotificationsViewModel_Factory create(
      Provider<MomentsRepository> momentsRepositoryProvider) {
    return new MomentsNotificationsViewModel_Factory(momentsRepositoryProvider);
  }

  /**
   * Lets callers that already hold a repository build the ViewModel without going through a
   * provider.
   */
  public static MomentsNotificationsViewModel newInstance(MomentsRepository momentsRepository) {
    return new MomentsNotificationsViewModel(momentsRepository);
  }
}
