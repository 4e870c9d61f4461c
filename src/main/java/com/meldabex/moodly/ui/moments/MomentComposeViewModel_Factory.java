/*
 * Builds MomentComposeViewModel instances for Dagger from providers of the moments and user
 * repositories; each get() call asks both providers for a value and hands the values to the
 * constructor via newInstance.
 */
package com.meldabex.moodly.ui.moments;

import com.meldabex.moodly.data.repository.MomentsRepository;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MomentComposeViewModel_Factory implements Factory<MomentComposeViewModel> {
  private final Provider<MomentsRepository> momentsRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Private, so instances come only from create(); the providers are stored but not called until
   * get().
   */
  private MomentComposeViewModel_Factory(Provider<MomentsRepository> momentsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.momentsRepositoryProvider = momentsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public MomentComposeViewModel get() {
    return newInstance(momentsRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static MomentComposeViewModel_Factory create(
      Provider<MomentsRepository> momentsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new MomentComposeViewModel_Factory(momentsRepositoryProvider, userRepositoryProvider);
  }

  /**
   * Argument order follows the ViewModel constructor: moments repository first, user repository
   * second.
   */
  public static MomentComposeViewModel newInstance(MomentsRepository momentsRepository,
      UserRepository userRepository) {
    return new MomentComposeViewModel(momentsRepository, userRepository);
  }
}
