/*
 * Supplies a ChatRepository to Dagger by pulling six dependencies from their providers and handing
 * them to RepositoryModule.INSTANCE.provideChatRepository. The graph builds the factory through
 * create. Each get call then resolves, in order, the API service, the chat DAO, the message DAO,
 * the settings snapshot DAO, the settings store and the media archive store, and passes them to
 * the static provideChatRepository. That static method can also be called directly with ready
 * objects, and it rejects a null result from the module with an exception.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.ChatDao;
import com.meldabex.moodly.data.local.ChatMediaArchiveStore;
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao;
import com.meldabex.moodly.data.local.MessageDao;
import com.meldabex.moodly.data.network.ChatApiService;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.ChatSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideChatRepositoryFactory implements Factory<ChatRepository> {
  // Providers are kept rather than values, so nothing is resolved until get runs; the six fields
  // match the six module parameters one for one.
  private final Provider<ChatApiService> chatApiServiceProvider;

  private final Provider<ChatDao> chatDaoProvider;

  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<ChatSettingsSnapshotDao> chatSettingsSnapshotDaoProvider;

  private final Provider<ChatSettingsStore> chatSettingsStoreProvider;

  private final Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider;

  private RepositoryModule_ProvideChatRepositoryFactory(
      Provider<ChatApiService> chatApiServiceProvider, Provider<ChatDao> chatDaoProvider,
      Provider<MessageDao> messageDaoProvider,
      Provider<ChatSettingsSnapshotDao> chatSettingsSnapshotDaoProvider,
      Provider<ChatSettingsStore> chatSettingsStoreProvider,
      Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider) {
    this.chatApiServiceProvider = chatApiServiceProvider;
    this.chatDaoProvider = chatDaoProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.chatSettingsSnapshotDaoProvider = chatSettingsSnapshotDaoProvider;
    this.chatSettingsStoreProvider = chatSettingsStoreProvider;
    this.chatMediaArchiveStoreProvider = chatMediaArchiveStoreProvider;
  }

  // No caching happens here: every call resolves all six providers again and calls the module
  // again, so whether callers share one repository depends on the providers and the module, not on
  // this factory.
  @Override
  public ChatRepository get() {
    return provideChatRepository(chatApiServiceProvider.get(), chatDaoProvider.get(), messageDaoProvider.get(), chatSettingsSnapshotDaoProvider.get(), chatSettingsStoreProvider.get(), chatMediaArchiveStoreProvider.get());
  }

  public static RepositoryModule_ProvideChatRepositoryFactory create(
      Provider<ChatApiService> chatApiServiceProvider, Provider<ChatDao> chatDaoProvider,
      Provider<MessageDao> messageDaoProvider,
      Provider<ChatSettingsSnapshotDao> chatSettingsSnapshotDaoProvider,
      Provider<ChatSettingsStore> chatSettingsStoreProvider,
      Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider) {
    return new RepositoryModule_ProvideChatRepositoryFactory(chatApiServiceProvider, chatDaoProvider, messageDaoProvider, chatSettingsSnapshotDaoProvider, chatSettingsStoreProvider, chatMediaArchiveStoreProvider);
  }

  // checkNotNullFromProvides turns a null from the module into an exception at injection time,
  // instead of letting null reach the code that asked for a ChatRepository.
  public static ChatRepository provideChatRepository(ChatApiService chatApiService, ChatDao chatDao,
      MessageDao messageDao, ChatSettingsSnapshotDao chatSettingsSnapshotDao,
      ChatSettingsStore chatSettingsStore, ChatMediaArchiveStore chatMediaArchiveStore) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideChatRepository(chatApiService, chatDao, messageDao, chatSettingsSnapshotDao, chatSettingsStore, chatMediaArchiveStore));
  }
}
