/*
 * Binds each data-layer repository interface to its implementation in the Hilt singleton graph,
 * and supplies a DeliveryAccount whose id comes from the stored auth token. Each provider passes
 * its injected API services, DAOs, stores and helpers straight to one Impl constructor, so each
 * interface resolves to one shared instance for the app's lifetime. AuthTokenStore is the state
 * several of them share: the delivery account rereads it on each call, and the auth, user and VIP
 * repositories also receive it.
 */
package com.meldabex.moodly.data.di

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.local.CharacterDao
import com.meldabex.moodly.data.local.ChatDao
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore
import com.meldabex.moodly.data.local.MessageDao
import com.meldabex.moodly.data.network.AuthApiService
import com.meldabex.moodly.data.network.CandyApiService
import com.meldabex.moodly.data.network.CharacterApiService
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.CheckInApiService
import com.meldabex.moodly.data.network.FeedbackApiService
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.network.MomentsApiService
import com.meldabex.moodly.data.network.StartupStrategyApiService
import com.meldabex.moodly.data.network.StickerApiService
import com.meldabex.moodly.data.network.TaskCenterApiService
import com.meldabex.moodly.data.network.UserApiService
import com.meldabex.moodly.data.network.VipApiService
import com.meldabex.moodly.data.network.VoiceApiService
import com.meldabex.moodly.data.network.WeChatMpApiService
import com.meldabex.moodly.data.repository.AuthRepository
import com.meldabex.moodly.data.repository.AuthRepositoryImpl
import com.meldabex.moodly.data.repository.CandyRepository
import com.meldabex.moodly.data.repository.CandyRepositoryImpl
import com.meldabex.moodly.data.repository.CharacterRepository
import com.meldabex.moodly.data.repository.CharacterRepositoryImpl
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.ChatRepositoryImpl
import com.meldabex.moodly.data.repository.ChatSettingsStore
import com.meldabex.moodly.data.repository.CheckInRepository
import com.meldabex.moodly.data.repository.CheckInRepositoryImpl
import com.meldabex.moodly.data.repository.FeedbackRepository
import com.meldabex.moodly.data.repository.FeedbackRepositoryImpl
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.MessageRepositoryImpl
import com.meldabex.moodly.data.repository.MomentsRepository
import com.meldabex.moodly.data.repository.MomentsRepositoryImpl
import com.meldabex.moodly.data.repository.StartupStrategyRepository
import com.meldabex.moodly.data.repository.StartupStrategyRepositoryImpl
import com.meldabex.moodly.data.repository.StickerRepository
import com.meldabex.moodly.data.repository.StickerRepositoryImpl
import com.meldabex.moodly.data.repository.TaskCenterRepository
import com.meldabex.moodly.data.repository.TaskCenterRepositoryImpl
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.data.repository.UserRepositoryImpl
import com.meldabex.moodly.data.repository.VipRepository
import com.meldabex.moodly.data.repository.VipRepositoryImpl
import com.meldabex.moodly.data.repository.VoiceRepository
import com.meldabex.moodly.data.repository.VoiceRepositoryImpl
import com.meldabex.moodly.data.repository.WeChatMpRepository
import com.meldabex.moodly.data.repository.WeChatMpRepositoryImpl
import com.meldabex.moodly.data.stream.DeliveryAccount
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.data.stream.ReliableMessageDelivery
import com.meldabex.moodly.integration.attribution.AttributionReporter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import org.json.JSONObject
import javax.inject.Singleton
import kotlin.text.Charsets

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {
    /**
     * The anonymous DeliveryAccount keeps no state of its own. Any change to the stored token, the
     * cached user or the guest flag shows up on the next currentId call, without rebuilding this
     * singleton.
     */
    @Provides
    @Singleton
    fun provideDeliveryAccount(auth: AuthTokenStore): DeliveryAccount = object : DeliveryAccount {
        override fun currentId(): String? {
            // The id is the uid from the token payload; it is only returned when it
            // matches the cached user and the session is not a guest session.
            val token = auth.currentToken ?: return null
            // Every parsing failure becomes null. A token with no dot makes the [1] index throw,
            // and bad Base64 or a non-JSON payload throws as well; runCatching turns each of these
            // into null before the blank check.
            val tokenUid = runCatching {
                // The token is read as dot-separated segments, and only the second one is used.
                // For a token "h.p.s" this is "p", and the first and third segments are ignored.
                val payload = token.split('.')[1]
                // URL_SAFE selects the '-' and '_' alphabet in place of '+' and '/'.
                val decoded = Base64.decode(payload, Base64.URL_SAFE)
                // optString returns an empty string when uid is absent, so that payload fails the
                // isNotBlank check and ends in null, as a whitespace-only uid does. A numeric uid
                // such as 42 comes back as "42".
                JSONObject(String(decoded, Charsets.UTF_8)).optString("uid")
            }.getOrNull()?.takeIf { it.isNotBlank() } ?: return null
            // Example: a token uid "u7", a cached user uid "u7" and currentIsGuest false give
            // "u7". A null cached user, a cached uid "u8" or a guest session each gives null,
            // because takeIf returns null when its check fails.
            return tokenUid.takeIf { it == auth.currentCachedUser?.uid && !auth.currentIsGuest }
        }
    }

    @Provides
    @Singleton
    fun provideAuthRepository(
        authApiService: AuthApiService,
        tokenStore: AuthTokenStore,
        chatDao: ChatDao,
        messageDao: MessageDao,
        chatSettingsSnapshotDao: ChatSettingsSnapshotDao,
        webSocketManager: GlobalWebSocketManager,
        attributionReporter: AttributionReporter,
        chatMediaArchiveStore: ChatMediaArchiveStore,
        reliableDelivery: ReliableMessageDelivery,
    ): AuthRepository {
        // The auth repository gets the chat, message and snapshot DAOs, the WebSocket manager, the
        // media archive and reliable delivery, in addition to the token store. Because all of
        // these are singletons, it reaches the same instances that the chat and message
        // repositories use.
        return AuthRepositoryImpl(
            authApiService = authApiService,
            tokenStore = tokenStore,
            chatDao = chatDao,
            messageDao = messageDao,
            chatSettingsSnapshotDao = chatSettingsSnapshotDao,
            webSocketManager = webSocketManager,
            attributionReporter = attributionReporter,
            chatMediaArchiveStore = chatMediaArchiveStore,
            reliableDelivery = reliableDelivery,
        )
    }

    @Provides
    @Singleton
    fun provideChatRepository(
        chatApiService: ChatApiService,
        chatDao: ChatDao,
        messageDao: MessageDao,
        chatSettingsSnapshotDao: ChatSettingsSnapshotDao,
        chatSettingsStore: ChatSettingsStore,
        chatMediaArchiveStore: ChatMediaArchiveStore,
    ): ChatRepository {
        // ChatRepositoryImpl shares the ChatDao, MessageDao, snapshot DAO and
        // ChatMediaArchiveStore singletons with the auth and message repositories, so a write
        // through any one of them lands in the same database and archive.
        return ChatRepositoryImpl(
            chatApiService = chatApiService,
            chatDao = chatDao,
            messageDao = messageDao,
            chatSettingsSnapshotDao = chatSettingsSnapshotDao,
            chatSettingsStore = chatSettingsStore,
            chatMediaArchiveStore = chatMediaArchiveStore,
        )
    }

    @Provides
    @Singleton
    fun provideCharacterRepository(
        characterApiService: CharacterApiService,
        characterDao: CharacterDao,
        gson: Gson,
    ): CharacterRepository {
        // Gson is injected rather than created here, so this repository and VipRepositoryImpl
        // receive the same Gson binding.
        return CharacterRepositoryImpl(
            characterApiService = characterApiService,
            characterDao = characterDao,
            gson = gson,
        )
    }

    @Provides
    @Singleton
    fun provideMessageRepository(
        messageApiService: MessageApiService,
        messageDao: MessageDao,
        locallyDeletedMessageStore: LocallyDeletedMessageDataSource,
        chatMediaArchiveStore: ChatMediaArchiveStore,
        reliableDelivery: ReliableMessageDelivery,
    ): MessageRepository {
        // The message repository receives LocallyDeletedMessageDataSource, not the store class.
        // Whatever provideLocallyDeletedMessageDataSource returns is what it gets.
        return MessageRepositoryImpl(
            messageApiService = messageApiService,
            messageDao = messageDao,
            locallyDeletedMessageStore = locallyDeletedMessageStore,
            chatMediaArchiveStore = chatMediaArchiveStore,
            reliableDelivery = reliableDelivery,
        )
    }

    /**
     * Binds the interface by returning the injected LocallyDeletedMessageStore object itself, with
     * no wrapper or copy. This compiles only while the store implements
     * LocallyDeletedMessageDataSource.
     */
    @Provides
    @Singleton
    fun provideLocallyDeletedMessageDataSource(
        store: LocallyDeletedMessageStore,
    ): LocallyDeletedMessageDataSource = store

    @Provides
    @Singleton
    fun provideUserRepository(
        userApiService: UserApiService,
        tokenStore: AuthTokenStore,
    ): UserRepository {
        // The arguments are passed by position, so their order must follow the UserRepositoryImpl
        // constructor.
        return UserRepositoryImpl(userApiService, tokenStore)
    }

    @Provides
    @Singleton
    fun provideVipRepository(
        vipApiService: VipApiService,
        gson: Gson,
        tokenStore: AuthTokenStore,
        @ApplicationContext context: Context,
    ): VipRepository {
        // In this module, VipRepositoryImpl is the only implementation that receives the
        // application Context. It is passed by position after the Gson and the token store.
        return VipRepositoryImpl(vipApiService, gson, tokenStore, context)
    }

    /**
     * From here on, each provider passes only its API service, with no DAO, store, Gson or token
     * store.
     */
    @Provides
    @Singleton
    fun provideCandyRepository(
        candyApiService: CandyApiService,
    ): CandyRepository {
        return CandyRepositoryImpl(candyApiService)
    }

    @Provides
    @Singleton
    fun provideCheckInRepository(
        checkInApiService: CheckInApiService,
    ): CheckInRepository {
        return CheckInRepositoryImpl(checkInApiService)
    }

    @Provides
    @Singleton
    fun provideFeedbackRepository(
        feedbackApiService: FeedbackApiService,
    ): FeedbackRepository {
        return FeedbackRepositoryImpl(feedbackApiService)
    }

    @Provides
    @Singleton
    fun provideWeChatMpRepository(
        weChatMpApiService: WeChatMpApiService,
    ): WeChatMpRepository {
        return WeChatMpRepositoryImpl(weChatMpApiService)
    }

    @Provides
    @Singleton
    fun provideStartupStrategyRepository(
        startupStrategyApiService: StartupStrategyApiService,
    ): StartupStrategyRepository {
        return StartupStrategyRepositoryImpl(startupStrategyApiService)
    }

    @Provides
    @Singleton
    fun provideTaskCenterRepository(
        taskCenterApiService: TaskCenterApiService,
    ): TaskCenterRepository {
        return TaskCenterRepositoryImpl(taskCenterApiService)
    }

    @Provides
    @Singleton
    fun provideStickerRepository(
        stickerApiService: StickerApiService,
    ): StickerRepository {
        return StickerRepositoryImpl(stickerApiService)
    }

    @Provides
    @Singleton
    fun provideVoiceRepository(
        voiceApiService: VoiceApiService,
    ): VoiceRepository {
        return VoiceRepositoryImpl(voiceApiService)
    }

    @Provides
    @Singleton
    fun provideMomentsRepository(
        momentsApiService: MomentsApiService,
    ): MomentsRepository {
        // As with every provider here, @Singleton means Dagger builds the instance on its first
        // request and reuses it afterwards.
        return MomentsRepositoryImpl(momentsApiService)
    }
}
