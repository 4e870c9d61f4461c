/*
 * Builds CharacterShareViewModel objects, handing each one a CharacterRepository taken from the
 * stored provider. create() wraps the provider for the graph, and newInstance() calls the
 * constructor with a repository the caller already holds.
 */
package com.meldabex.moodly.ui.screens;

import com.meldabex.moodly.data.repository.CharacterRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CharacterShareViewModel_Factory implements Factory<CharacterShareViewModel> {
  /**
   * This provider is resolved anew on every get(), so repository sharing follows the provider's
   * own scope.
   */
  private final Provider<CharacterRepository> characterRepositoryProvider;

  private CharacterShareViewModel_Factory(
      Provider<CharacterRepository> characterRepositoryProvider) {
    this.characterRepositoryProvider = characterRepositoryProvider;
  }

  @Override
  public CharacterShareViewModel get() {
    // Each call constructs a fresh view model, so two calls give two distinct objects even when
    // the repository is shared.
    return newInstance(characterRepositoryProvider.get());
  }

  public static CharacterShareViewModel_Factory create(
      Provider<CharacterRepository> characterRepositoryProvider) {
    return new CharacterShareViewModel_Factory(characterRepositoryProvider);
  }

  public static CharacterShareViewModel newInstance(CharacterRepository characterRepository) {
    return new CharacterShareViewModel(characterRepository);
  }
}
