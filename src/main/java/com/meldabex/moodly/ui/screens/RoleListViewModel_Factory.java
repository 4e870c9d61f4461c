/*
 * Builds RoleListViewModel objects from three repositories (character, chat and user) plus a
 * ChatRefreshCoordinator from the chat UI package. create() stores the four providers. get()
 * resolves each provider and forwards the results through newInstance() to the constructor.
 * newInstance() is also usable on its own when all four objects already exist.
 */
package com.meldabex.moodly.ui.screens;

import com.meldabex.moodly.data.repository.CharacterRepository;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.UserRepository;
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RoleListViewModel_Factory implements Factory<RoleListViewModel> {
  /**
   * The providers are held unresolved, so building this factory creates none of the repositories
   * or the coordinator.
   */
  private final Provider<CharacterRepository> characterRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The coordinator is resolved per get() like the repositories. Whether list view models share
   * one coordinator depends on how this provider is scoped.
   */
  private final Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider;

  private RoleListViewModel_Factory(Provider<CharacterRepository> characterRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider) {
    this.characterRepositoryProvider = characterRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRefreshCoordinatorProvider = chatRefreshCoordinatorProvider;
  }

  @Override
  public RoleListViewModel get() {
    // Every call queries the four providers in constructor order and builds a new view model, so
    // repeated calls never return the same RoleListViewModel.
    return newInstance(characterRepositoryProvider.get(), chatRepositoryProvider.get(), userRepositoryProvider.get(), chatRefreshCoordinatorProvider.get());
  }

  public static RoleListViewModel_Factory create(
      Provider<CharacterRepository> characterRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider) {
    // The argument order must match the constructor. All four types are distinct, so a swap would
    // not compile.
    return new RoleListViewModel_Factory(characterRepositoryProvider, chatRepositoryProvider, userRepositoryProvider, chatRefreshCoordinatorProvider);
  }

  public static RoleListViewModel newInstance(CharacterRepository characterRepository,
      ChatRepository chatRepository, UserRepository userRepository,
      ChatRefreshCoordinator chatRefreshCoordinator) {
    // This calls the constructor directly, with no provider lookup, so the caller supplies every
    // dependency.
    return new RoleListViewModel(characterRepository, chatRepository, userRepository, chatRefreshCoordinator);
  }
}
