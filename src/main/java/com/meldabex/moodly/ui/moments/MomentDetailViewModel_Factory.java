/*
 * Builds MomentDetailViewModel instances for Dagger from a moments-repository provider and a
 * saved-state-handle provider; each get() call asks both providers for a value and passes the
 * values to the constructor via newInstance.
 */
package com.meldabex.moodly.ui.moments;

import androidx.lifecycle.SavedStateHandle;

import com.meldabex.moodly.data.repository.MomentsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MomentDetailViewModel_Factory implements Factory<MomentDetailViewModel> {
  private final Provider<MomentsRepository> momentsRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so create() is the only way to obtain a factory; it stores the providers and calls
   * neither until get() runs.
   */
  private MomentDetailViewModel_Factory(Provider<MomentsRepository> momentsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.momentsRepositoryProvider = momentsRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MomentDetailViewModel get() {
    return newInstance(momentsRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static MomentDetailViewModel_Factory create(
      Provider<MomentsRepository> momentsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MomentDetailViewModel_Factory(momentsRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the ViewModel without going through
   * providers.
   */
  public static MomentDetailViewModel newInstance(MomentsRepository momentsRepository,
      SavedStateHandle savedStateHandle) {
    return new MomentDetailViewModel(momentsRepository, savedStateHandle);
  }
}
