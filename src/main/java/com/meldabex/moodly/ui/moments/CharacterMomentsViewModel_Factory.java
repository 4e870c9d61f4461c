/*
 * Builds CharacterMomentsViewModel instances for Dagger from a moments-repository provider and a
 * saved-state-handle provider; each get() call asks both providers for a value and passes the two
 * values to the ViewModel constructor through newInstance.
 */
package com.meldabex.moodly.ui.moments;

import androidx.lifecycle.SavedStateHandle;

import com.meldabex.moodly.data.repository.MomentsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CharacterMomentsViewModel_Factory implements Factory<CharacterMomentsViewModel> {
  private final Provider<MomentsRepository> momentsRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so create() is the only way to obtain a factory; it only stores the providers and
   * calls neither, so no dependency is resolved until get() runs.
   */
  private CharacterMomentsViewModel_Factory(Provider<MomentsRepository> momentsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.momentsRepositoryProvider = momentsRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CharacterMomentsViewModel get() {
    return newInstance(momentsRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static CharacterMomentsViewModel_Factory create(
      Provider<MomentsRepository> momentsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CharacterMomentsViewModel_Factory(momentsRepositoryProvider, savedStateHandleProvider);
  }

  public static CharacterMomentsViewModel newInstance(MomentsRepository momentsRepository,
      SavedStateHandle savedStateHandle) {
    return new CharacterMomentsViewModel(momentsRepository, savedStateHandle);
  }
}
