/*
 * Assembles ChatDetailViewModel from eighteen dependency providers. create captures the providers
 * once. Each get call then resolves every provider in turn and forwards the results to
 * newInstance, which calls the view model constructor with exactly that argument list.
 * ActiveChatSession, ChatRefreshCoordinator and ChatSourceStore arrive through providers like any
 * other dependency. The same provider objects can therefore be passed to other factories, such as
 * the one for ChatSettingsViewModel, so those view models share instances.
 */
package com.meldabex.moodly.ui.chat;

import android.content.Context;

import com.meldabex.moodly.core.CurrentUserProvider;
import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.local.StickerLibraryCacheStore;
import com.meldabex.moodly.data.repository.CandyRepository;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.InnerOSCopyController;
import com.meldabex.moodly.data.repository.MessageRepository;
import com.meldabex.moodly.data.repository.StickerRepository;
import com.meldabex.moodly.data.repository.UserRepository;
import com.meldabex.moodly.data.repository.VipRepository;
import com.meldabex.moodly.data.repository.YouthModeStore;
import com.meldabex.moodly.data.stream.GlobalWebSocketManager;
import com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator;
import com.meldabex.moodly.integration.analytics.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Every field is final and set once in the constructor, so the provider references never change
 * after create and one factory can serve many get calls.
 */
public final class ChatDetailViewModel_Factory implements Factory<ChatDetailViewModel> {
  private final Provider<InnerOSCopyController> innerOSCopyControllerProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<CandyRepository> candyRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<GlobalWebSocketManager> webSocketManagerProvider;

  private final Provider<RealtimeMessagePersistenceCoordinator> realtimeMessagePersistenceCoordinatorProvider;

  /**
   * ActiveChatSession_Factory builds a new ActiveChatSession on every get. This view model
   * therefore shares a session with others only if the provider given to create caches its value.
   */
  private final Provider<ActiveChatSession> activeChatSessionProvider;

  /**
   * ChatSettingsViewModel_Factory also takes a ChatRefreshCoordinator provider, and
   * ChatRefreshCoordinator_Factory returns a new coordinator on every get. The two view models see
   * one coordinator only when both factories receive the same caching provider.
   */
  private final Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider;

  private final Provider<ChatSourceStore> chatSourceStoreProvider;

  /**
   * Despite its name, this field is a Provider of CurrentUserProvider. currentUserProvider.get()
   * returns the CurrentUserProvider object itself, which becomes the eleventh constructor
   * argument.
   */
  private final Provider<CurrentUserProvider> currentUserProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<VipRepository> vipRepositoryProvider;

  private final Provider<StickerRepository> stickerRepositoryProvider;

  private final Provider<StickerLibraryCacheStore> stickerLibraryCacheStoreProvider;

  private final Provider<YouthModeStore> youthModeStoreProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * The constructor is private, so create is the only way to build the factory. The providers are
   * stored without being called or checked, so a null provider surfaces as a NullPointerException
   * only when get reaches it.
   */
  private ChatDetailViewModel_Factory(
      Provider<InnerOSCopyController> innerOSCopyControllerProvider,
      Provider<Context> appContextProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<CandyRepository> candyRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<RealtimeMessagePersistenceCoordinator> realtimeMessagePersistenceCoordinatorProvider,
      Provider<ActiveChatSession> activeChatSessionProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<ChatSourceStore> chatSourceStoreProvider,
      Provider<CurrentUserProvider> currentUserProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<VipRepository> vipRepositoryProvider,
      Provider<StickerRepository> stickerRepositoryProvider,
      Provider<StickerLibraryCacheStore> stickerLibraryCacheStoreProvider,
      Provider<YouthModeStore> youthModeStoreProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.innerOSCopyControllerProvider = innerOSCopyControllerProvider;
    this.appContextProvider = appContextProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.candyRepositoryProvider = candyRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.realtimeMessagePersistenceCoordinatorProvider = realtimeMessagePersistenceCoordinatorProvider;
    this.activeChatSessionProvider = activeChatSessionProvider;
    this.chatRefreshCoordinatorProvider = chatRefreshCoordinatorProvider;
    this.chatSourceStoreProvider = chatSourceStoreProvider;
    this.currentUserProvider = currentUserProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.vipRepositoryProvider = vipRepositoryProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.stickerLibraryCacheStoreProvider = stickerLibraryCacheStoreProvider;
    this.youthModeStoreProvider = youthModeStoreProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public ChatDetailViewModel get() {
    // Java evaluates the arguments left to right, so providers are called in the constructor's
    // parameter order, from innerOSCopyController first to analyticsTracker eighteenth. If one
    // throws, the providers after it are not called and no view model is built. Each successful
    // call constructs a new ChatDetailViewModel.
    return newInstance(innerOSCopyControllerProvider.get(), appContextProvider.get(), messageRepositoryProvider.get(), candyRepositoryProvider.get(), chatRepositoryProvider.get(), webSocketManagerProvider.get(), realtimeMessagePersistenceCoordinatorProvider.get(), activeChatSessionProvider.get(), chatRefreshCoordinatorProvider.get(), chatSourceStoreProvider.get(), currentUserProvider.get(), authTokenStoreProvider.get(), userRepositoryProvider.get(), vipRepositoryProvider.get(), stickerRepositoryProvider.get(), stickerLibraryCacheStoreProvider.get(), youthModeStoreProvider.get(), analyticsTrackerProvider.get());
  }

  /**
   * Java generics are invariant and all eighteen provider type arguments differ. Passing two
   * providers in swapped positions therefore fails to compile instead of wiring the wrong
   * dependency.
   */
  public static ChatDetailViewModel_Factory create(
      Provider<InnerOSCopyController> innerOSCopyControllerProvider,
      Provider<Context> appContextProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<CandyRepository> candyRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<GlobalWebSocketManager> webSocketManagerProvider,
      Provider<RealtimeMessagePersistenceCoordinator> realtimeMessagePersistenceCoordinatorProvider,
      Provider<ActiveChatSession> activeChatSessionProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<ChatSourceStore> chatSourceStoreProvider,
      Provider<CurrentUserProvider> currentUserProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<VipRepository> vipRepositoryProvider,
      Provider<StickerRepository> stickerRepositoryProvider,
      Provider<StickerLibraryCacheStore> stickerLibraryCacheStoreProvider,
      Provider<YouthModeStore> youthModeStoreProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new ChatDetailViewModel_Factory(innerOSCopyControllerProvider, appContextProvider, messageRepositoryProvider, candyRepositoryProvider, chatRepositoryProvider, webSocketManagerProvider, realtimeMessagePersistenceCoordinatorProvider, activeChatSessionProvider, chatRefreshCoordinatorProvider, chatSourceStoreProvider, currentUserProvider, authTokenStoreProvider, userRepositoryProvider, vipRepositoryProvider, stickerRepositoryProvider, stickerLibraryCacheStoreProvider, youthModeStoreProvider, analyticsTrackerProvider);
  }

  /**
   * Usable without providers when the caller already holds every dependency, for example in a
   * hand-built setup. It only forwards its arguments, in order, to the constructor.
   */
  public static ChatDetailViewModel newInstance(InnerOSCopyController innerOSCopyController,
      Context appContext, MessageRepository messageRepository, CandyRepository candyRepository,
      ChatRepository chatRepository, GlobalWebSocketManager webSocketManager,
      RealtimeMessagePersistenceCoordinator realtimeMessagePersistenceCoordinator,
      ActiveChatSession activeChatSession, ChatRefreshCoordinator chatRefreshCoordinator,
      ChatSourceStore chatSourceStore, CurrentUserProvider currentUserProvider,
      AuthTokenStore authTokenStore, UserRepository userRepository, VipRepository vipRepository,
      StickerRepository stickerRepository, StickerLibraryCacheStore stickerLibraryCacheStore,
      YouthModeStore youthModeStore, AnalyticsTracker analyticsTracker) {
    // No value is checked here, so null arguments reach the ChatDetailViewModel constructor
    // unchanged.
    return new ChatDetailViewModel(innerOSCopyController, appContext, messageRepository, candyRepository, chatRepository, webSocketManager, realtimeMessagePersistenceCoordinator, activeChatSession, chatRefreshCoordinator, chatSourceStore, currentUserProvider, authTokenStore, userRepository, vipRepository, stickerRepository, stickerLibraryCacheStore, youthModeStore, analyticsTracker);
  }
}
