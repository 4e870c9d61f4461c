/*
 * Constructs CustomRoleFlowViewModel for the Dagger graph from seven dependency providers: the
 * character, user and chat repositories, the chat refresh coordinator, the auth token store, the
 * draft store and the analytics tracker. create captures the providers. get() resolves all seven
 * at call time and passes them to newInstance, which forwards them to the view model constructor.
 * The constructor, create, get and newInstance all use the same parameter order, and it must stay
 * aligned with CustomRoleFlowViewModel's constructor.
 */
package com.meldabex.moodly.ui.customrole;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.repository.CharacterRepository;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.UserRepository;
import com.meldabex.moodly.integration.analytics.AnalyticsTracker;
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CustomRoleFlowViewModel_Factory implements Factory<CustomRoleFlowViewModel> {
  /**
   * Each field keeps a provider rather than a value, so every get() draws values as the providers
   * decide.
   */
  private final Provider<CharacterRepository> characterRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<CustomRoleDraftStore> customRoleDraftStoreProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * Private, so construction goes only through create.
   */
  private CustomRoleFlowViewModel_Factory(
      Provider<CharacterRepository> characterRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<CustomRoleDraftStore> customRoleDraftStoreProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.characterRepositoryProvider = characterRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.chatRefreshCoordinatorProvider = chatRefreshCoordinatorProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.customRoleDraftStoreProvider = customRoleDraftStoreProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public CustomRoleFlowViewModel get() {
    // The seven providers are asked in constructor-parameter order. If one throws, creation stops
    // before the view model is built.
    return newInstance(characterRepositoryProvider.get(), userRepositoryProvider.get(), chatRepositoryProvider.get(), chatRefreshCoordinatorProvider.get(), authTokenStoreProvider.get(), customRoleDraftStoreProvider.get(), analyticsTrackerProvider.get());
  }

  public static CustomRoleFlowViewModel_Factory create(
      Provider<CharacterRepository> characterRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<CustomRoleDraftStore> customRoleDraftStoreProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new CustomRoleFlowViewModel_Factory(characterRepositoryProvider, userRepositoryProvider, chatRepositoryProvider, chatRefreshCoordinatorProvider, authTokenStoreProvider, customRoleDraftStoreProvider, analyticsTrackerProvider);
  }

  /**
   * Builds the view model from objects already resolved. get() uses it, and callers holding the
   * seven objects can use it without providers.
   */
  public static CustomRoleFlowViewModel newInstance(CharacterRepository characterRepository,
      UserRepository userRepository, ChatRepository chatRepository,
      ChatRefreshCoordinator chatRefreshCoordinator, AuthTokenStore authTokenStore,
      CustomRoleDraftStore customRoleDraftStore, AnalyticsTracker analyticsTracker) {
    return new CustomRoleFlowViewModel(characterRepository, userRepository, chatRepository, chatRefreshCoordinator, authTokenStore, customRoleDraftStore, analyticsTracker);
  }
}
