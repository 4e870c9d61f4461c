/*
 * Builds CheckInViewModel instances for the Dagger graph from three providers kept in fields.
 * create wraps the providers once. Each later get() asks every provider for a value at that moment
 * and hands the three values to newInstance. newInstance calls the constructor in a fixed order:
 * check-in repository, user repository, current-user provider. Callers that already hold the three
 * objects can call newInstance directly without any providers.
 */
package com.meldabex.moodly.ui.checkin;

import com.meldabex.moodly.core.CurrentUserProvider;
import com.meldabex.moodly.data.repository.CheckInRepository;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CheckInViewModel_Factory implements Factory<CheckInViewModel> {
  private final Provider<CheckInRepository> checkInRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CurrentUserProvider> currentUserProvider;

  /**
   * Private, so create is the only way to obtain this factory.
   */
  private CheckInViewModel_Factory(Provider<CheckInRepository> checkInRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CurrentUserProvider> currentUserProvider) {
    this.checkInRepositoryProvider = checkInRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public CheckInViewModel get() {
    // Providers are read on every call, not at construction, so whether view models share a
    // dependency is decided by the provider passed to create.
    return newInstance(checkInRepositoryProvider.get(), userRepositoryProvider.get(), currentUserProvider.get());
  }

  public static CheckInViewModel_Factory create(
      Provider<CheckInRepository> checkInRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CurrentUserProvider> currentUserProvider) {
    return new CheckInViewModel_Factory(checkInRepositoryProvider, userRepositoryProvider, currentUserProvider);
  }

  public static CheckInViewModel newInstance(CheckInRepository checkInRepository,
      UserRepository userRepository, CurrentUserProvider currentUserProvider) {
    return new CheckInViewModel(checkInRepository, userRepository, currentUserProvider);
  }
}
