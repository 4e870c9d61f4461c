/*
 * Builds MomentsFeedViewModel instances for Dagger from a single moments-repository provider,
 * asking it for a value on each get() call.
 */
package com.meldabex.moodly.ui.moments;

import com.meldabex.moodly.data.repository.MomentsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MomentsFeedViewModel_Factory implements Factory<MomentsFeedViewModel> {
  private final Provider<MomentsRepository> momentsRepositoryProvider;

  /**
   * Private; create() is the only way in, and the provider stays uncalled until get() runs.
   */
  private MomentsFeedViewModel_Factory(Provider<MomentsRepository> momentsRepositoryProvider) {
    this.momentsRepositoryProvider = momentsRepositoryProvider;
  }

  @Override
  public MomentsFeedViewModel get() {
    return newInstance(momentsRepositoryProvider.get());
  }

  public static MomentsFeedViewModel_Factory create(
      Provider<MomentsRepository> momentsRepositoryProvider) {
    return new MomentsFeedViewModel_Factory(momentsRepositoryProvider);
  }

  /**
   * Lets callers that already hold a repository build the ViewModel without a provider.
   */
  public static MomentsFeedViewModel newInstance(MomentsRepository momentsRepository) {
    return new MomentsFeedViewModel(momentsRepository);
  }
}
