/*
 * Hilt singleton module that builds the app's networking graph. It supplies one Gson with custom
 * deserializers, the interceptors and authenticator, and the main OkHttpClient and Retrofit aimed
 * at the environment's API base URL. A separate qualified client and Retrofit serve attribution.
 * Each API service interface is created once from one of the two Retrofit instances, so it shares
 * that instance's client, interceptor chain and converters. Injecting the unqualified Retrofit or
 * OkHttpClient gives the main stack, and the @Named qualifiers give the attribution one.
 */
package com.meldabex.moodly.data.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.meldabex.moodly.config.AppEnvironment
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.CharacterItem
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.ChatListResponse
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val ATTRIBUTION_BASE_URL = "https://logs.attribution.example/"

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * Both Retrofit instances use this Gson, so ChatItem, ChatListResponse and CharacterItem are
     * parsed by their registered deserializers everywhere, while other types use Gson's default
     * reflection.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(ChatItem::class.java, ChatItemDeserializer())
        .registerTypeAdapter(ChatListResponse::class.java, ChatListResponseDeserializer())
        .registerTypeAdapter(CharacterItem::class.java, CharacterItemDeserializer())
        .create()

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        // Authorization header values are masked in any logged headers. At Level.NONE nothing is
        // logged at all.
        redactHeader("Authorization")
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Takes the application context rather than an activity, so this singleton never holds a
     * short-lived Context.
     */
    @Provides
    @Singleton
    fun provideAuthTokenInterceptor(
        tokenStore: AuthTokenStore,
        @ApplicationContext context: Context
    ): AuthTokenInterceptor = AuthTokenInterceptor(tokenStore, context)

    @Provides
    @Singleton
    fun provideMockApiInterceptor(): MockApiInterceptor = MockApiInterceptor()

    @Provides
    @Singleton
    fun provideNetworkErrorReportingInterceptor(): NetworkErrorReportingInterceptor =
        NetworkErrorReportingInterceptor()

    @Provides
    @Singleton
    fun provideApiTimeoutInterceptor(): ApiTimeoutInterceptor = ApiTimeoutInterceptor()

    /**
     * Installed as the client's OkHttp authenticator, which OkHttp calls on 401 challenges to
     * supply a retried request or give up.
     */
    @Provides
    @Singleton
    fun provideTokenAuthenticator(
        tokenStore: AuthTokenStore
    ): TokenAuthenticator = TokenAuthenticator(tokenStore)

    /**
     * Application interceptors run in the order added. A request first passes the timeout
     * interceptor, then receives auth from AuthTokenInterceptor before the error reporter sees it,
     * and the reporter's timing also covers both logging interceptors. Authenticator retries
     * happen after these interceptors, so the reporter sees only the final response of an auth
     * retry. callTimeout bounds the whole call, including retries and body reading, at 120 s. The
     * connect, read and write limits apply to each individual operation.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        apiTimeoutInterceptor: ApiTimeoutInterceptor,
        verboseNetworkLoggingInterceptor: VerboseNetworkLoggingInterceptor,
        networkErrorReportingInterceptor: NetworkErrorReportingInterceptor,
        authTokenInterceptor: AuthTokenInterceptor,
        mockApiInterceptor: MockApiInterceptor,
        tokenAuthenticator: TokenAuthenticator
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(apiTimeoutInterceptor)
        .addInterceptor(authTokenInterceptor)
        .addInterceptor(networkErrorReportingInterceptor)
        .addInterceptor(verboseNetworkLoggingInterceptor)
        .addInterceptor(loggingInterceptor)
        .authenticator(tokenAuthenticator)
        .callTimeout(120L, TimeUnit.SECONDS)
        .connectTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit requires a base URL ending in "/", and relative service paths such as
     * chat/v1/phone/home are resolved against it.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(AppEnvironment.apiBaseUrlWithTrailingSlash)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * A bare client with none of the interceptors and no authenticator, so attribution requests
     * get no added auth header and produce no error telemetry. All four timeouts are 10 s.
     */
    @Provides
    @Named("AttributionOkHttpClient")
    @Singleton
    fun provideAttributionOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .callTimeout(10L, TimeUnit.SECONDS)
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(10L, TimeUnit.SECONDS)
        .build()

    /**
     * Shares the same Gson but points at the fixed attribution base URL constant instead of the
     * environment URL.
     */
    @Provides
    @Named("AttributionRetrofit")
    @Singleton
    fun provideAttributionRetrofit(
        @Named("AttributionOkHttpClient") okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit = Retrofit.Builder()
        .baseUrl(ATTRIBUTION_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Each service proxy is created once in the singleton component. Every service except
     * AttributionApiService is bound to the main Retrofit and so goes through the full interceptor
     * chain.
     */
    @Provides
    @Singleton
    fun provideAuthApiService(retrofit: Retrofit): AuthApiService = retrofit.create(AuthApiService::class.java)

    @Provides
    @Singleton
    fun provideAnalyticsApiService(retrofit: Retrofit): AnalyticsApiService =
        retrofit.create(AnalyticsApiService::class.java)

    @Provides
    @Singleton
    fun provideAttributionApiService(
        @Named("AttributionRetrofit") retrofit: Retrofit
    ): AttributionApiService = retrofit.create(AttributionApiService::class.java)

    @Provides
    @Singleton
    fun provideClientLogsApiService(retrofit: Retrofit): ClientLogsApiService =
        retrofit.create(ClientLogsApiService::class.java)

    @Provides
    @Singleton
    fun provideChatApiService(retrofit: Retrofit): ChatApiService = retrofit.create(ChatApiService::class.java)

    @Provides
    @Singleton
    fun provideCharacterApiService(retrofit: Retrofit): CharacterApiService =
        retrofit.create(CharacterApiService::class.java)

    @Provides
    @Singleton
    fun provideMessageApiService(retrofit: Retrofit): MessageApiService =
        retrofit.create(MessageApiService::class.java)

    @Provides
    @Singleton
    fun provideUserApiService(retrofit: Retrofit): UserApiService = retrofit.create(UserApiService::class.java)

    @Provides
    @Singleton
    fun provideVipApiService(retrofit: Retrofit): VipApiService = retrofit.create(VipApiService::class.java)

    @Provides
    @Singleton
    fun provideCandyApiService(retrofit: Retrofit): CandyApiService =
        retrofit.create(CandyApiService::class.java)

    @Provides
    @Singleton
    fun provideCheckInApiService(retrofit: Retrofit): CheckInApiService =
        retrofit.create(CheckInApiService::class.java)

    @Provides
    @Singleton
    fun provideFeedbackApiService(retrofit: Retrofit): FeedbackApiService =
        retrofit.create(FeedbackApiService::class.java)

    @Provides
    @Singleton
    fun provideWeChatMpApiService(retrofit: Retrofit): WeChatMpApiService =
        retrofit.create(WeChatMpApiService::class.java)

    @Provides
    @Singleton
    fun provideStartupStrategyApiService(retrofit: Retrofit): StartupStrategyApiService =
        retrofit.create(StartupStrategyApiService::class.java)

    @Provides
    @Singleton
    fun provideTaskCenterApiService(retrofit: Retrofit): TaskCenterApiService =
        retrofit.create(TaskCenterApiService::class.java)

    @Provides
    @Singleton
    fun provideStickerApiService(retrofit: Retrofit): StickerApiService =
        retrofit.create(StickerApiService::class.java)

    @Provides
    @Singleton
    fun provideVoiceApiService(retrofit: Retrofit): VoiceApiService = retrofit.create(VoiceApiService::class.java)

    @Provides
    @Singleton
    fun provideMomentsApiService(retrofit: Retrofit): MomentsApiService =
        retrofit.create(MomentsApiService::class.java)

    @Provides
    @Singleton
    fun providePushApiService(retrofit: Retrofit): PushApiService =
        retrofit.create(PushApiService::class.java)

    /**
     * Serves PhoneApiService, whose chat/v1/phone paths are not excluded from error reporting.
     */
    @Provides
    @Singleton
    fun providePhoneApiService(retrofit: Retrofit): PhoneApiService =
        retrofit.create(PhoneApiService::class.java)
}
