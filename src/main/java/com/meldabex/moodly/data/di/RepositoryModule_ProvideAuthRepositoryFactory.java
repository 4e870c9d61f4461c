/*
 * Connects AuthRepository to the injector. create() only stores one provider per dependency, and
 * every get() resolves them all at that moment and passes the values to
 * RepositoryModule.INSTANCE.provideAuthRepository. Nothing is cached, so each get() call repeats
 * the whole build.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.local.ChatDao;
import com.meldabex.moodly.data.local.ChatMediaArchiveStore;
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao;
import com.meldabex.moodly.data.local.MessageDao;
import com.meldabex.moodly.data.network.AuthApiService;
import com.meldabex.moodly.data.repository.AuthRepository;
import com.meldabex.moodly.data.stream.GlobalWebSocketManager;
import com.meldabex.moodly.data.stream.ReliableMessageDelivery;
import com.meldabex.moodly.integration.attribution.AttributionReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds the AuthRepository from its nine dependencies, in RepositoryModule's parameter order.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideAuthRepositoryFactory implements Factory<AuthRepository> {
  // Resolved only inside get(), so building the factory asks for no dependency and cannot fail on
  // one.
  private final Provider<AuthApiService> authApiServiceProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<ChatDao> chatDaoProvider;

  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<ChatSettingsSnapshotDao> chatSettingsSnapshotDaoProvider;

  // The socket manager and ReliableMessageDelivery are resolved again with the rest on every
  // get(); any sharing between repositories comes from their own providers.
  private final Provider<GlobalWebSocketManager> webSocketManagerProvider;

  private final Provider<AttributionReporter> attributionReporterProvider;

  private final Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider;

  // This is the last provider and the last argument. Adding a dependency means adding a field, a
  // constructor parameter, a create() parameter and an argument at both call sites, all in
  // matching positions.
  private final Provider<ReliableMessageDelivery> reliableDeliveryProvider;

  // Private; instances come only from create(), which takes the providers in the same order as the
  // fields.
  private RepositoryModule_ProvideAuthRepositoryFactory(Provider<AuthApiService> authApiServiceProvider, Provider<AuthTokenStore> tokenStoreProvider, Provider<ChatDao> chatDaoProvider, Provider<MessageDao> messageDaoProvider, Provider<ChatSettingsSnapshotDao> chatSettingsSnapshotDaoProvider, Provider<GlobalWebSocketManager> webSocketManagerProvider, Provider<AttributionReporter> attributionReporterProvider, Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider, Provider<ReliableMessageDelivery> reliableDeliveryProvider) {
    this.authApiServiceProvider = authApiServiceProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.chatDaoProvider = chatDaoProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.chatSettingsSnapshotDaoProvider = chatSettingsSnapshotDaoProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.attributionReporterProvider = attributionReporterProvider;
    this.chatMediaArchiveStoreProvider = chatMediaArchiveStoreProvider;
    this.reliableDeliveryProvider = reliableDeliveryProvider;
  }

  @Override
  public AuthRepository get() {
    // All nine types differ, so a swapped argument fails to compile rather than passing the wrong
    // object; each provider is asked once per call, in field order.
    return provideAuthRepository(authApiServiceProvider.get(), tokenStoreProvider.get(), chatDaoProvider.get(), messageDaoProvider.get(), chatSettingsSnapshotDaoProvider.get(), webSocketManagerProvider.get(), attributionReporterProvider.get(), chatMediaArchiveStoreProvider.get(), reliableDeliveryProvider.get());
  }

  // Builds the factory without calling any provider, so no dependency is created until get().
  public static RepositoryModule_ProvideAuthRepositoryFactory create(Provider<AuthApiService> authApiServiceProvider, Provider<AuthTokenStore> tokenStoreProvider, Provider<ChatDao> chatDaoProvider, Provider<MessageDao> messageDaoProvider, Provider<ChatSettingsSnapshotDao> chatSettingsSnapshotDaoProvider, Provider<GlobalWebSocketManager> webSocketManagerProvider, Provider<AttributionReporter> attributionReporterProvider, Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider, Provider<ReliableMessageDelivery> reliableDeliveryProvider) {
    return new RepositoryModule_ProvideAuthRepositoryFactory(authApiServiceProvider, tokenStoreProvider, chatDaoProvider, messageDaoProvider, chatSettingsSnapshotDaoProvider, webSocketManagerProvider, attributionReporterProvider, chatMediaArchiveStoreProvider, reliableDeliveryProvider);
  }

  // Callable without a factory instance when all nine values are already at hand; apart from
  // forwarding them, it adds only the null check.
  public static AuthRepository provideAuthRepository(AuthApiService authApiService, AuthTokenStore tokenStore, ChatDao chatDao, MessageDao messageDao, ChatSettingsSnapshotDao chatSettingsSnapshotDao, GlobalWebSocketManager webSocketManager, AttributionReporter attributionReporter, ChatMediaArchiveStore chatMediaArchiveStore, ReliableMessageDelivery reliableDelivery) {
    // checkNotNullFromProvides throws if RepositoryModule returns null, so AuthRepository
    // consumers never receive null.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideAuthRepository(authApiService, tokenStore, chatDao, messageDao, chatSettingsSnapshotDao, webSocketManager, attributionReporter, chatMediaArchiveStore, reliableDelivery));
  }
}
