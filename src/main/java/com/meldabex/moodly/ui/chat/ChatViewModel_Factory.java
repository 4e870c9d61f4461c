/*
 * Builds ChatViewModel objects from eleven injected dependencies. create stores one Provider per
 * dependency. Each later get call asks every provider for a value and passes the values, in a
 * fixed order, to newInstance, which calls the ChatViewModel constructor. newInstance is static
 * and takes plain values, so it can build a view model without any providers. Whether two view
 * models share a dependency object depends on how that dependency's provider was bound, not on
 * this class.
 */
package com.meldabex.moodly.ui.chat;

import android.content.Context;

import com.meldabex.moodly.core.AppLifecycleObserver;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.ChatSettingsStore;
import com.meldabex.moodly.data.repository.MessageRepository;
import com.meldabex.moodly.data.repository.YouthModeStore;
import com.meldabex.moodly.data.stream.GlobalWebSocketManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Providers are held instead of resolved values, so no dependency is created until get runs.
   * Each field maps to exactly one constructor argument of the same type.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<ChatSettingsStore> chatSettingsStoreProvider;

  private final Provider<GlobalWebSocketManager> webSocketManagerProvider;

  private final Provider<ActiveChatSession> activeChatSessionProvider;

  private final Provider<AppLifecycleObserver> appLifecycleObserverProvider;

  private final Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider;

  private final Provider<ChatSourceStore> chatSourceStoreProvider;

  private final Provider<LocallyDeletedChatStore> locallyDeletedChatStoreProvider;

  private final Provider<YouthModeStore> youthModeStoreProvider;

  /**
   * Private, so create is the only way to obtain this factory. It only keeps the providers and
   * does no lookups.
   */
  private ChatViewModel_Factory(Provider<Context> appContextProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ChatSettingsStore> chatSettingsStoreProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<ActiveChatSession> activeChatSessionProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<ChatSourceStore> chatSourceStoreProvider,
      Provider<LocallyDeletedChatStore> locallyDeletedChatStoreProvider,
      Provider<YouthModeStore> youthModeStoreProvider) {
    this.appContextProvider = appContextProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.chatSettingsStoreProvider = chatSettingsStoreProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.activeChatSessionProvider = activeChatSessionProvider;
    this.appLifecycleObserverProvider = appLifecycleObserverProvider;
    this.chatRefreshCoordinatorProvider = chatRefreshCoordinatorProvider;
    this.chatSourceStoreProvider = chatSourceStoreProvider;
    this.locallyDeletedChatStoreProvider = locallyDeletedChatStoreProvider;
    this.youthModeStoreProvider = youthModeStoreProvider;
  }

  /**
   * Java evaluates arguments left to right, so dependencies are requested in the listed order,
   * from appContextProvider to youthModeStoreProvider. Each call yields a new ChatViewModel, and
   * if any provider throws, no view model is built.
   */
  @Override
  public ChatViewModel get() {
    return newInstance(appContextProvider.get(), chatRepositoryProvider.get(), messageRepositoryProvider.get(), chatSettingsStoreProvider.get(), webSocketManagerProvider.get(), activeChatSessionProvider.get(), appLifecycleObserverProvider.get(), chatRefreshCoordinatorProvider.get(), chatSourceStoreProvider.get(), locallyDeletedChatStoreProvider.get(), youthModeStoreProvider.get());
  }

  /**
   * Returns a new factory on each call; nothing is resolved until get is called on it.
   */
  public static ChatViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ChatSettingsStore> chatSettingsStoreProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<ActiveChatSession> activeChatSessionProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<ChatSourceStore> chatSourceStoreProvider,
      Provider<LocallyDeletedChatStore> locallyDeletedChatStoreProvider,
      Provider<YouthModeStore> youthModeStoreProvider) {
    return new ChatViewModel_Factory(appContextProvider, chatRepositoryProvider, messageRepositoryProvider, chatSettingsStoreProvider, webSocketManagerProvider, activeChatSessionProvider, appLifecycleObserverProvider, chatRefreshCoordinatorProvider, chatSourceStoreProvider, locallyDeletedChatStoreProvider, youthModeStoreProvider);
  }

  /**
   * Passes its arguments straight through in the order the ChatViewModel constructor declares
   * them. Changing that constructor's parameters means changing this signature, the call in get
   * and the provider fields to match.
   */
  public static ChatViewModel newInstance(Context appContext, ChatRepository chatRepository,
      MessageRepository messageRepository, ChatSettingsStore chatSettingsStore,
      GlobalWebSocketManager webSocketManager, ActiveChatSession activeChatSession,
      AppLifecycleObserver appLifecycleObserver, ChatRefreshCoordinator chatRefreshCoordinator,
      ChatSourceStore chatSourceStore, LocallyDeletedChatStore locallyDeletedChatStore,
      YouthModeStore youthModeStore) {
    return new ChatViewModel(appContext, chatRepository, messageRepository, chatSettingsStore, webSocketManager, activeChatSession, appLifecycleObserver, chatRefreshCoordinator, chatSourceStore, locallyDeletedChatStore, youthModeStore);
  }
}
