/*
 * Builds RoleDetailViewModel objects from four repositories: character, chat, WeChatMp and user.
 * The four providers are set once through create(). Each get() resolves all four and forwards them
 * through newInstance() to the constructor. Callers that already hold the repositories can call
 * newInstance() directly and skip the providers.
 */
package com.meldabex.moodly.ui.screens;

import com.meldabex.moodly.data.repository.CharacterRepository;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.UserRepository;
import com.meldabex.moodly.data.repository.WeChatMpRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RoleDetailViewModel_Factory implements Factory<RoleDetailViewModel> {
  /**
   * The four providers are final and fixed at construction, and none is read until get() runs.
   * Creating the factory therefore builds no repository.
   */
  private final Provider<CharacterRepository> characterRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<WeChatMpRepository> weChatMpRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private RoleDetailViewModel_Factory(Provider<CharacterRepository> characterRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<WeChatMpRepository> weChatMpRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.characterRepositoryProvider = characterRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.weChatMpRepositoryProvider = weChatMpRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public RoleDetailViewModel get() {
    // Every call queries all four providers again, in constructor order, and builds a new view
    // model. Nothing is cached here, so two calls give two separate RoleDetailViewModel objects.
    // Any shared state comes from the providers.
    return newInstance(characterRepositoryProvider.get(), chatRepositoryProvider.get(), weChatMpRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static RoleDetailViewModel_Factory create(
      Provider<CharacterRepository> characterRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<WeChatMpRepository> weChatMpRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // The arguments must stay in constructor order. Because all four types differ, a swapped
    // argument fails to compile rather than miswiring a dependency.
    return new RoleDetailViewModel_Factory(characterRepositoryProvider, chatRepositoryProvider, weChatMpRepositoryProvider, userRepositoryProvider);
  }

  public static RoleDetailViewModel newInstance(CharacterRepository characterRepository,
      ChatRepository chatRepository, WeChatMpRepository weChatMpRepository,
      UserRepository userRepository) {
    // This calls the constructor directly, with no provider lookup, so the caller supplies every
    // repository.
    return new RoleDetailViewModel(characterRepository, chatRepository, weChatMpRepository, userRepository);
  }
}
