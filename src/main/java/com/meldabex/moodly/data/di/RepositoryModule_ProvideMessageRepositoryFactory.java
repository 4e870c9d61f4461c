/*
 * Supplies a MessageRepository to Dagger from five dependencies: the message API service, the
 * message DAO, the locally deleted message data source, the chat media archive store and the
 * reliable delivery component. create stores their providers. get resolves them left to right in
 * that order and passes them to RepositoryModule.INSTANCE.provideMessageRepository through the
 * static provideMessageRepository, which throws if the module returns null.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.local.ChatMediaArchiveStore;
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource;
import com.meldabex.moodly.data.local.MessageDao;
import com.meldabex.moodly.data.network.MessageApiService;
import com.meldabex.moodly.data.repository.MessageRepository;
import com.meldabex.moodly.data.stream.ReliableMessageDelivery;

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
public final class RepositoryModule_ProvideMessageRepositoryFactory implements Factory<MessageRepository> {
  private final Provider<MessageApiService> messageApiServiceProvider;

  private final Provider<MessageDao> messageDaoProvider;

  // The field is named for a store, but the type requested is LocallyDeletedMessageDataSource. It
  // is therefore served by the binding for that data source type, such as the factory in this
  // package that builds it from a LocallyDeletedMessageStore.
  private final Provider<LocallyDeletedMessageDataSource> locallyDeletedMessageStoreProvider;

  private final Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider;

  private final Provider<ReliableMessageDelivery> reliableDeliveryProvider;

  private RepositoryModule_ProvideMessageRepositoryFactory(
      Provider<MessageApiService> messageApiServiceProvider, Provider<MessageDao> messageDaoProvider,
      Provider<LocallyDeletedMessageDataSource> locallyDeletedMessageStoreProvider,
      Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider,
      Provider<ReliableMessageDelivery> reliableDeliveryProvider) {
    this.messageApiServiceProvider = messageApiServiceProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.locallyDeletedMessageStoreProvider = locallyDeletedMessageStoreProvider;
    this.chatMediaArchiveStoreProvider = chatMediaArchiveStoreProvider;
    this.reliableDeliveryProvider = reliableDeliveryProvider;
  }

  // Each call resolves all five providers again before calling the module; if any provider throws,
  // the module is never reached and no repository is built.
  @Override
  public MessageRepository get() {
    return provideMessageRepository(messageApiServiceProvider.get(), messageDaoProvider.get(), locallyDeletedMessageStoreProvider.get(), chatMediaArchiveStoreProvider.get(), reliableDeliveryProvider.get());
  }

  public static RepositoryModule_ProvideMessageRepositoryFactory create(
      Provider<MessageApiService> messageApiServiceProvider, Provider<MessageDao> messageDaoProvider,
      Provider<LocallyDeletedMessageDataSource> locallyDeletedMessageStoreProvider,
      Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider,
      Provider<ReliableMessageDelivery> reliableDeliveryProvider) {
    return new RepositoryModule_ProvideMessageRepositoryFactory(messageApiServiceProvider, messageDaoProvider, locallyDeletedMessageStoreProvider, chatMediaArchiveStoreProvider, reliableDeliveryProvider);
  }

  // Usable without the factory when all five objects already exist; the null check on the module
  // result still applies.
  public static MessageRepository provideMessageRepository(MessageApiService messageApiService,
      MessageDao messageDao, LocallyDeletedMessageDataSource locallyDeletedMessageStore,
      ChatMediaArchiveStore chatMediaArchiveStore, ReliableMessageDelivery reliableDelivery) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideMessageRepository(messageApiService, messageDao, locallyDeletedMessageStore, chatMediaArchiveStore, reliableDelivery));
  }
}
