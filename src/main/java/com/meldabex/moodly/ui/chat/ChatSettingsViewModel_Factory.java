/*
 * Builds ChatSettingsViewModel from seven providers. create stores them, and each get resolves all
 * seven in constructor order and passes the values to newInstance, which constructs a new view
 * model on every call. ChatRepository, MessageRepository, UserRepository, ChatSourceStore and
 * ChatRefreshCoordinator also feed ChatDetailViewModel_Factory. Passing the same provider objects
 * to both factories is how the two view models can share those dependencies.
 */
package com.meldabex.moodly.ui.chat;

import com.meldabex.moodly.data.repository.CharacterRepository;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.ChatSettingsStore;
import com.meldabex.moodly.data.repository.MessageRepository;
import com.meldabex.moodly.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatSettingsViewModel_Factory implements Factory<ChatSettingsViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ChatSettingsStore> chatSettingsStoreProvider;

  /**
   * ChatRefreshCoordinator_Factory returns a new coordinator on each get. A coordinator shared
   * with ChatDetailViewModel therefore requires that both factories receive the same caching
   * provider.
   */
  private final Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider;

  private final Provider<ChatSourceStore> chatSourceStoreProvider;

  private final Provider<CharacterRepository> characterRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  /**
   * The constructor is private, so create is the only entry point. The providers are stored
   * unchecked, so a null one fails only when get calls it.
   */
  private ChatSettingsViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ChatSettingsStore> chatSettingsStoreProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<ChatSourceStore> chatSourceStoreProvider,
      Provider<CharacterRepository> characterRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.chatSettingsStoreProvider = chatSettingsStoreProvider;
    this.chatRefreshCoordinatorProvider = chatRefreshCoordinatorProvider;
    this.chatSourceStoreProvider = chatSourceStoreProvider;
    this.characterRepositoryProvider = characterRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public ChatSettingsViewModel get() {
    // Java evaluates the arguments left to right, from chatRepository first to messageRepository
    // seventh. An exception from one provider stops the rest, and no view model is made.
    return newInstance(chatRepositoryProvider.get(), chatSettingsStoreProvider.get(), chatRefreshCoordinatorProvider.get(), chatSourceStoreProvider.get(), characterRepositoryProvider.get(), userRepositoryProvider.get(), messageRepositoryProvider.get());
  }

  /**
   * All seven provider type arguments differ and generics are invariant, so swapping two providers
   * is a compile error.
   */
  public static ChatSettingsViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ChatSettingsStore> chatSettingsStoreProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<ChatSourceStore> chatSourceStoreProvider,
      Provider<CharacterRepository> characterRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    return new ChatSettingsViewModel_Factory(chatRepositoryProvider, chatSettingsStoreProvider, chatRefreshCoordinatorProvider, chatSourceStoreProvider, characterRepositoryProvider, userRepositoryProvider, messageRepositoryProvider);
  }

  /**
   * Lets callers build the view model directly from dependencies they already hold, without
   * providers; the arguments are forwarded unchecked.
   */
  public static ChatSettingsViewModel newInstance(ChatRepository chatRepository,
      ChatSettingsStore chatSettingsStore, ChatRefreshCoordinator chatRefreshCoordinator,
      ChatSourceStore chatSourceStore, CharacterRepository characterRepository,
      UserRepository userRepository, MessageRepository messageRepository) {
    return new ChatSettingsViewModel(chatRepository, chatSettingsStore, chatRefreshCoordinator, chatSourceStore, characterRepository, userRepository, messageRepository);
  }
}
