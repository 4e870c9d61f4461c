/*
 * Builds VoiceLibraryViewModel objects for Dagger from two providers, one for the voice repository
 * and one for the clone task store. create stores both providers. get reads them and passes the
 * values to newInstance, which constructs a new view model on every call.
 */
package com.meldabex.moodly.ui.voice;

import com.meldabex.moodly.data.repository.VoiceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceLibraryViewModel_Factory implements Factory<VoiceLibraryViewModel> {
  private final Provider<VoiceRepository> voiceRepositoryProvider;

  private final Provider<VoiceCloneTaskStore> cloneTaskStoreProvider;

  private VoiceLibraryViewModel_Factory(Provider<VoiceRepository> voiceRepositoryProvider,
      Provider<VoiceCloneTaskStore> cloneTaskStoreProvider) {
    this.voiceRepositoryProvider = voiceRepositoryProvider;
    this.cloneTaskStoreProvider = cloneTaskStoreProvider;
  }

  /**
   * The repository is resolved before the store; if either provider throws, no view model is
   * constructed.
   */
  @Override
  public VoiceLibraryViewModel get() {
    return newInstance(voiceRepositoryProvider.get(), cloneTaskStoreProvider.get());
  }

  public static VoiceLibraryViewModel_Factory create(
      Provider<VoiceRepository> voiceRepositoryProvider,
      Provider<VoiceCloneTaskStore> cloneTaskStoreProvider) {
    return new VoiceLibraryViewModel_Factory(voiceRepositoryProvider, cloneTaskStoreProvider);
  }

  /**
   * Builds a view model directly from dependencies the caller already has, passing them in this
   * order to the constructor.
   */
  public static VoiceLibraryViewModel newInstance(VoiceRepository voiceRepository,
      VoiceCloneTaskStore cloneTaskStore) {
    return new VoiceLibraryViewModel(voiceRepository, cloneTaskStore);
  }
}
