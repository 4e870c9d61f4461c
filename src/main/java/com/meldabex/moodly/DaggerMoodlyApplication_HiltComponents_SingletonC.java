/*
 * Builds and connects the app's objects for Dagger Hilt, starting from a Builder that takes the
 * ApplicationContextModule and returns SingletonCImpl, the root that holds one lazily built
 * instance of each app-wide service, from the two OkHttp/Retrofit stacks and API services to the
 * database, its DAOs, repositories, stores and ad, push and analytics helpers. Child components
 * form a chain: ActivityRetainedCImpl, then ActivityCImpl, then FragmentCImpl, ViewCImpl and
 * ViewWithFragmentCImpl. ViewModelCImpl hangs off the retained component and ServiceCImpl off the
 * root. Each child keeps references to its ancestors and reaches shared objects only through them.
 * Every binding is served by a SwitchingProvider whose int id picks one switch case; singleton
 * providers are wrapped in DoubleCheck, so the first get() builds and caches the object. Because
 * providers read sibling fields only when get() runs, every initialize method must finish before
 * the first get(); the constructors keep this order.
 */
package com.meldabex.moodly;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.meldabex.moodly.ads.AdTelemetry;
import com.meldabex.moodly.ads.ColdSplashAdCoordinator;
import com.meldabex.moodly.ads.RewardedAdCoordinator;
import com.meldabex.moodly.ads.TopOnAdGateway;
import com.meldabex.moodly.core.AppLifecycleObserver;
import com.meldabex.moodly.core.CurrentUserProvider;
import com.meldabex.moodly.data.auth.AuthTokenStore;
import com.meldabex.moodly.data.di.LocalDataModule_ProvideCharacterDaoFactory;
import com.meldabex.moodly.data.di.LocalDataModule_ProvideChatDaoFactory;
import com.meldabex.moodly.data.di.LocalDataModule_ProvideChatSettingsSnapshotDaoFactory;
import com.meldabex.moodly.data.di.LocalDataModule_ProvideMessageDaoFactory;
import com.meldabex.moodly.data.di.LocalDataModule_ProvideMoodlyDatabaseFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideAuthRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideCandyRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideCharacterRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideChatRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideCheckInRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideDeliveryAccountFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideFeedbackRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideLocallyDeletedMessageDataSourceFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideMessageRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideMomentsRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideStartupStrategyRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideStickerRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideTaskCenterRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideUserRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideVipRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideVoiceRepositoryFactory;
import com.meldabex.moodly.data.di.RepositoryModule_ProvideWeChatMpRepositoryFactory;
import com.meldabex.moodly.data.local.CharacterDao;
import com.meldabex.moodly.data.local.ChatDao;
import com.meldabex.moodly.data.local.ChatMediaArchiveStore;
import com.meldabex.moodly.data.local.ChatSettingsSnapshotDao;
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource;
import com.meldabex.moodly.data.local.LocallyDeletedMessageStore;
import com.meldabex.moodly.data.local.MessageDao;
import com.meldabex.moodly.data.local.MoodlyDatabase;
import com.meldabex.moodly.data.local.ReplyGateDecisionStore;
import com.meldabex.moodly.data.local.StickerLibraryCacheStore;
import com.meldabex.moodly.data.network.AnalyticsApiService;
import com.meldabex.moodly.data.network.ApiTimeoutInterceptor;
import com.meldabex.moodly.data.network.AttributionApiService;
import com.meldabex.moodly.data.network.AuthApiService;
import com.meldabex.moodly.data.network.AuthTokenInterceptor;
import com.meldabex.moodly.data.network.CandyApiService;
import com.meldabex.moodly.data.network.CharacterApiService;
import com.meldabex.moodly.data.network.ChatApiService;
import com.meldabex.moodly.data.network.CheckInApiService;
import com.meldabex.moodly.data.network.ClientLogsApiService;
import com.meldabex.moodly.data.network.FeedbackApiService;
import com.meldabex.moodly.data.network.MessageApiService;
import com.meldabex.moodly.data.network.MockApiInterceptor;
import com.meldabex.moodly.data.network.MomentsApiService;
import com.meldabex.moodly.data.network.NetworkErrorReportingInterceptor;
import com.meldabex.moodly.data.network.NetworkModule_ProvideAnalyticsApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideApiTimeoutInterceptorFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideAttributionApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideAttributionOkHttpClientFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideAttributionRetrofitFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideAuthApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideAuthTokenInterceptorFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideCandyApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideCharacterApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideChatApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideCheckInApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideClientLogsApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideFeedbackApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideGsonFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideLoggingInterceptorFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideMessageApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideMockApiInterceptorFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideMomentsApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideNetworkErrorReportingInterceptorFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideOkHttpClientFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvidePhoneApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvidePushApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideRetrofitFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideStartupStrategyApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideStickerApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideTaskCenterApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideTokenAuthenticatorFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideUserApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideVipApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideVoiceApiServiceFactory;
import com.meldabex.moodly.data.network.NetworkModule_ProvideWeChatMpApiServiceFactory;
import com.meldabex.moodly.data.network.PhoneApiService;
import com.meldabex.moodly.data.network.PushApiService;
import com.meldabex.moodly.data.network.StartupStrategyApiService;
import com.meldabex.moodly.data.network.StickerApiService;
import com.meldabex.moodly.data.network.TaskCenterApiService;
import com.meldabex.moodly.data.network.TokenAuthenticator;
import com.meldabex.moodly.data.network.UserApiService;
import com.meldabex.moodly.data.network.VerboseNetworkLoggingInterceptor;
import com.meldabex.moodly.data.network.VipApiService;
import com.meldabex.moodly.data.network.VoiceApiService;
import com.meldabex.moodly.data.network.WeChatMpApiService;
import com.meldabex.moodly.data.repository.AuthRepository;
import com.meldabex.moodly.data.repository.CandyRepository;
import com.meldabex.moodly.data.repository.CharacterRepository;
import com.meldabex.moodly.data.repository.ChatRepository;
import com.meldabex.moodly.data.repository.ChatSettingsStore;
import com.meldabex.moodly.data.repository.CheckInRepository;
import com.meldabex.moodly.data.repository.FeedbackRepository;
import com.meldabex.moodly.data.repository.InnerOSCopyController;
import com.meldabex.moodly.data.repository.MessageRepository;
import com.meldabex.moodly.data.repository.MomentsRepository;
import com.meldabex.moodly.data.repository.StartupStrategyRepository;
import com.meldabex.moodly.data.repository.StickerRepository;
import com.meldabex.moodly.data.repository.TaskCenterRepository;
import com.meldabex.moodly.data.repository.UserRepository;
import com.meldabex.moodly.data.repository.VipRepository;
import com.meldabex.moodly.data.repository.VoiceRepository;
import com.meldabex.moodly.data.repository.WeChatMpRepository;
import com.meldabex.moodly.data.repository.YouthModeStore;
import com.meldabex.moodly.data.stream.DeliveryAccount;
import com.meldabex.moodly.data.stream.GlobalWebSocketManager;
import com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator;
import com.meldabex.moodly.data.stream.ReliableMessageDelivery;
import com.meldabex.moodly.integration.analytics.AnalyticsTracker;
import com.meldabex.moodly.integration.analytics.UmengInitializer;
import com.meldabex.moodly.integration.attribution.AttributionReporter;
import com.meldabex.moodly.integration.attribution.OaidProvider;
import com.meldabex.moodly.integration.logging.ClientLogger;
import com.meldabex.moodly.integration.logging.CrashReporter;
import com.meldabex.moodly.integration.push.PushManager;
import com.meldabex.moodly.ui.auth.AuthViewModel;
import com.meldabex.moodly.ui.auth.AuthViewModel_HiltModules;
import com.meldabex.moodly.ui.auth.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.auth.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.auth.SplashViewModel;
import com.meldabex.moodly.ui.auth.SplashViewModel_HiltModules;
import com.meldabex.moodly.ui.auth.SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.auth.SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel;
import com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel_HiltModules;
import com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.candy.CandyViewModel;
import com.meldabex.moodly.ui.candy.CandyViewModel_HiltModules;
import com.meldabex.moodly.ui.candy.CandyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.candy.CandyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.chat.ActiveChatSession;
import com.meldabex.moodly.ui.chat.ChatDetailViewModel;
import com.meldabex.moodly.ui.chat.ChatDetailViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.ChatDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.chat.ChatDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator;
import com.meldabex.moodly.ui.chat.ChatSettingsViewModel;
import com.meldabex.moodly.ui.chat.ChatSettingsViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.ChatSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.chat.ChatSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.chat.ChatSourceStore;
import com.meldabex.moodly.ui.chat.ChatViewModel;
import com.meldabex.moodly.ui.chat.ChatViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.chat.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.chat.LocallyDeletedChatStore;
import com.meldabex.moodly.ui.chat.VoiceCallMockViewModel;
import com.meldabex.moodly.ui.chat.VoiceCallMockViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.VoiceCallMockViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.chat.VoiceCallMockViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.checkin.CheckInViewModel;
import com.meldabex.moodly.ui.checkin.CheckInViewModel_HiltModules;
import com.meldabex.moodly.ui.checkin.CheckInViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.checkin.CheckInViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.customrole.CustomRoleDraftStore;
import com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel;
import com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel_HiltModules;
import com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.membership.MembershipPreloadViewModel;
import com.meldabex.moodly.ui.membership.MembershipPreloadViewModel_HiltModules;
import com.meldabex.moodly.ui.membership.MembershipPreloadViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.membership.MembershipPreloadViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.membership.MembershipViewModel;
import com.meldabex.moodly.ui.membership.MembershipViewModel_HiltModules;
import com.meldabex.moodly.ui.membership.MembershipViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.membership.MembershipViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.moments.CharacterMomentsViewModel;
import com.meldabex.moodly.ui.moments.CharacterMomentsViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.CharacterMomentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.moments.CharacterMomentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentComposeViewModel;
import com.meldabex.moodly.ui.moments.MomentComposeViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentComposeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentComposeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentDetailViewModel;
import com.meldabex.moodly.ui.moments.MomentDetailViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentsFeedViewModel;
import com.meldabex.moodly.ui.moments.MomentsFeedViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentsFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentsFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentsNotificationsViewModel;
import com.meldabex.moodly.ui.moments.MomentsNotificationsViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentsNotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.moments.MomentsNotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.phone.PhoneViewModel;
import com.meldabex.moodly.ui.phone.PhoneViewModel_HiltModules;
import com.meldabex.moodly.ui.phone.PhoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.phone.PhoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.profile.FeedbackViewModel;
import com.meldabex.moodly.ui.profile.FeedbackViewModel_HiltModules;
import com.meldabex.moodly.ui.profile.FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.profile.FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.profile.ProfileViewModel;
import com.meldabex.moodly.ui.profile.ProfileViewModel_HiltModules;
import com.meldabex.moodly.ui.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.screens.CharacterShareViewModel;
import com.meldabex.moodly.ui.screens.CharacterShareViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.CharacterShareViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.screens.CharacterShareViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.screens.H5BridgeViewModel;
import com.meldabex.moodly.ui.screens.H5BridgeViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.H5BridgeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.screens.H5BridgeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.screens.RoleDetailViewModel;
import com.meldabex.moodly.ui.screens.RoleDetailViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.RoleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.screens.RoleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.screens.RoleListViewModel;
import com.meldabex.moodly.ui.screens.RoleListViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.RoleListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.screens.RoleListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel;
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel_HiltModules;
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.voice.VoiceCloneTaskStore;
import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel;
import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel_HiltModules;
import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel;
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel_HiltModules;
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.meldabex.moodly.ui.wechat.WeChatMpScanCooldownStore;
import com.meldabex.moodly.ui.youth.YouthModeViewModel;
import com.meldabex.moodly.ui.youth.YouthModeViewModel_HiltModules;
import com.meldabex.moodly.ui.youth.YouthModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.meldabex.moodly.ui.youth.YouthModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * "unchecked" covers the (T) casts in every SwitchingProvider.get and the typed-to-raw provider
 * assignments; "rawtypes" covers the raw Provider casts in getHiltViewModelMap, where each typed
 * provider is widened so it fits a Map of Provider<ViewModel>.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerMoodlyApplication_HiltComponents_SingletonC {
  // The outer class holds no state and cannot be instantiated; builder() is its only entry point,
  // and all live state sits in the nested component instances it produces.
  private DaggerMoodlyApplication_HiltComponents_SingletonC() {
  }

  // Each call returns a fresh Builder, and each build() yields a separate SingletonCImpl with its
  // own DoubleCheck caches, so building twice gives two independent sets of singletons (two OkHttp
  // clients, two database objects, two token stores) that share nothing.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the one module argument the root component needs; there are no other inputs, so a
  // Builder with its module set can always be built.
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it, so the root can
     * never be built without a Context source.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Set module args
     */
    public Builder applicationContextModule(
        ApplicationContextModule applicationContextModule) {
      // Preconditions.checkNotNull throws NullPointerException right away for a null module, so
      // the failure appears at setup rather than later inside a provideContext call deep in some
      // binding; calling the setter again simply replaces the earlier module.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Returns the component through its MoodlyApplication_HiltComponents.SingletonC type; the
     * concrete SingletonCImpl and its provider fields stay private to this file.
     */
    public MoodlyApplication_HiltComponents.SingletonC build() {
      // checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule when
      // the setter was never called; every Context-taking binding (database, stores, token store,
      // analytics, push) reads this module, so one check here protects all of them.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Constructing SingletonCImpl only assigns provider fields; no repository, client or
      // database object is created until some provider's get() is called.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Created by SingletonCImpl.retainedComponentBuilder(); it keeps the root so the retained
  // component, and every activity, fragment, view and ViewModel component below it, resolves
  // app-wide objects from that same root.
  private static final class ActivityRetainedCBuilder implements MoodlyApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required input: build() throws IllegalStateException if it was never set.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected here with NullPointerException; a second call overwrites the first
      // holder.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.ActivityRetainedC build() {
      // Guards the one required input before the component is created, so ActivityRetainedCImpl is
      // never built with a missing holder.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Created by ActivityRetainedCImpl.activityComponentBuilder(); it carries both ancestors, so the
  // activity component and everything built from it share the retained component's objects and the
  // root's singletons.
  private static final class ActivityCBuilder implements MoodlyApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Required input; build() throws IllegalStateException if no Activity was supplied.
     */
    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Rejects a null Activity at once with NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.ActivityC build() {
      // Fails before construction, so ActivityCImpl always receives a non-null Activity.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Created by ActivityCImpl.fragmentComponentBuilder(); it passes the root, retained and activity
  // components down, so a fragment sees the same ViewModel factory setup and singletons as its
  // host activity.
  private static final class FragmentCBuilder implements MoodlyApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null Fragment is rejected here rather than when the component is used.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.FragmentC build() {
      // Throws IllegalStateException if fragment(...) was never called, then builds the fragment
      // component with the three shared ancestors.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Created by FragmentCImpl.viewWithFragmentComponentBuilder(); it needs all four ancestors
  // because a view inside a fragment sits below the fragment in the component chain.
  private static final class ViewWithFragmentCBuilder implements MoodlyApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // Null views are refused with NullPointerException; the last non-null view set is the one
      // used.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.ViewWithFragmentC build() {
      // Building without a view throws IllegalStateException; otherwise the new component gets the
      // full ancestor chain.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builder for views attached directly to an activity, with no fragment in between; created by
  // ActivityCImpl.viewComponentBuilder(), so its ancestors stop at the activity component.
  private static final class ViewCBuilder implements MoodlyApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // Rejects null with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.ViewC build() {
      // A missing view fails here with IllegalStateException before ViewCImpl is created.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Its parent is the retained component, not the activity component, so ViewModel bindings can
  // only draw on singletons and retained-scope objects, never on an Activity or Fragment instance.
  private static final class ViewModelCBuilder implements MoodlyApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * One of two required inputs; the SavedStateHandle given here is the one handed to the
     * ViewModels that take a handle.
     */
    private SavedStateHandle savedStateHandle;

    /**
     * Second required input; build() checks it after the handle.
     */
    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null handles are rejected at once with NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Null lifecycles are rejected the same way.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.ViewModelC build() {
      // The handle is checked first, so when both inputs are missing the IllegalStateException
      // names SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // A new ViewModelCImpl per build; its constructor creates fresh providers for all 28
      // ViewModel bindings and keeps the given handle.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Created by SingletonCImpl.serviceComponentBuilder(); services sit directly under the root, so
  // they skip the retained and activity levels entirely.
  private static final class ServiceCBuilder implements MoodlyApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null Service is refused with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MoodlyApplication_HiltComponents.ServiceC build() {
      // Fails with IllegalStateException when no Service was set, before ServiceCImpl is built.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Holds only its ancestor references and declares no bindings or injection methods, so a
  // fragment-hosted view component offers nothing beyond what its ancestors provide.
  private static final class ViewWithFragmentCImpl extends MoodlyApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Fragment-level component; it adds no objects of its own, and its two methods hand fragment
  // callers the activity's ViewModel factory and a builder for child view components.
  private static final class FragmentCImpl extends MoodlyApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self reference passed to ViewWithFragmentCBuilder so a child view component can point back
     * at this fragment component.
     */
    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component, so a fragment's Hilt ViewModel factory has the same 28
     * ViewModel keys and a ViewModelCBuilder tied to the same retained component as its host
     * activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // A new builder on every call; each view component built from it shares this fragment's
      // ancestors.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Component for views placed directly in an activity; it stores the ancestors and exposes no
  // bindings or injection methods of its own.
  private static final class ViewCImpl extends MoodlyApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Activity-level component: it injects MainActivity, supplies Hilt's ViewModel factory inputs,
  // and creates builders for fragment, view and ViewModel components, all sharing this activity's
  // retained parent.
  private static final class ActivityCImpl extends MoodlyApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self reference handed to FragmentCBuilder and ViewCBuilder so children can reach this
     * activity component.
     */
    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Hilt calls this entry point for MainActivity; the work is in injectMainActivity2.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the ViewModel key map with a fresh ViewModelCBuilder; Hilt's factory uses the keys
      // to recognize which ViewModel classes this graph can create and the builder to make a
      // ViewModelCImpl whose provider map supplies them.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // 28 entries keyed by class-name strings; LazyClassKeyMap matches Class lookups against
      // those names. The size hint 28 equals the number of put calls. Adding a ViewModel needs a
      // put here, a put in getHiltViewModelMap, a provider field, an initialize line and a switch
      // case; a put missing here keeps Hilt's factory from recognizing the ViewModel, even if its
      // provider exists.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(28).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(CandyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CandyViewModel_HiltModules.KeyModule.provide()).put(CharacterMomentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CharacterMomentsViewModel_HiltModules.KeyModule.provide()).put(CharacterShareViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CharacterShareViewModel_HiltModules.KeyModule.provide()).put(ChatDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatDetailViewModel_HiltModules.KeyModule.provide()).put(ChatSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatSettingsViewModel_HiltModules.KeyModule.provide()).put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatViewModel_HiltModules.KeyModule.provide()).put(CheckInViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CheckInViewModel_HiltModules.KeyModule.provide()).put(CustomRoleFlowViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CustomRoleFlowViewModel_HiltModules.KeyModule.provide()).put(FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackViewModel_HiltModules.KeyModule.provide()).put(H5BridgeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, H5BridgeViewModel_HiltModules.KeyModule.provide()).put(MembershipPreloadViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MembershipPreloadViewModel_HiltModules.KeyModule.provide()).put(MembershipViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MembershipViewModel_HiltModules.KeyModule.provide()).put(MomentComposeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MomentComposeViewModel_HiltModules.KeyModule.provide()).put(MomentDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MomentDetailViewModel_HiltModules.KeyModule.provide()).put(MomentsFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MomentsFeedViewModel_HiltModules.KeyModule.provide()).put(MomentsNotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MomentsNotificationsViewModel_HiltModules.KeyModule.provide()).put(PhoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PhoneViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(RoleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RoleDetailViewModel_HiltModules.KeyModule.provide()).put(RoleListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RoleListViewModel_HiltModules.KeyModule.provide()).put(SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SplashViewModel_HiltModules.KeyModule.provide()).put(StartupStrategyRefreshViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StartupStrategyRefreshViewModel_HiltModules.KeyModule.provide()).put(TaskCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TaskCenterViewModel_HiltModules.KeyModule.provide()).put(VoiceCallMockViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VoiceCallMockViewModel_HiltModules.KeyModule.provide()).put(VoiceLibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VoiceLibraryViewModel_HiltModules.KeyModule.provide()).put(WeChatMpBindingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WeChatMpBindingViewModel_HiltModules.KeyModule.provide()).put(YouthModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, YouthModeViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new builder per call; every ViewModelCImpl built from it shares this activity's retained
      // component and the root.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment gets its own builder and thus its own FragmentCImpl, while all of them share
      // this activity component as parent.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Builder for views attached directly to the activity; each build gives a separate
      // ViewCImpl.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Injects three fields, each read from a DoubleCheck provider on the root, so MainActivity
     * receives the very same AnalyticsTracker, ClientLogger and PushManager objects that
     * MoodlyApplication receives; if they were not built yet, the first get() builds them and
     * their dependencies here.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAnalyticsTracker(instance, singletonCImpl.analyticsTrackerProvider.get());
      MainActivity_MembersInjector.injectClientLogger(instance, singletonCImpl.clientLoggerProvider.get());
      MainActivity_MembersInjector.injectPushManager(instance, singletonCImpl.pushManagerProvider.get());
      return instance;
    }
  }

  // One instance per ViewModelCBuilder.build(); it holds a provider for each of the 28 ViewModels
  // and the SavedStateHandle those ViewModels may need, and it gets every shared dependency from
  // the root.
  private static final class ViewModelCImpl extends MoodlyApplication_HiltComponents.ViewModelC {
    /**
     * Given to CharacterMomentsViewModel and MomentDetailViewModel; the other ViewModels built
     * here never receive it.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self reference passed to every SwitchingProvider so a case can read savedStateHandle or call
     * innerOSCopyController() on this component.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of the 28 ViewModel providers is wrapped in DoubleCheck, so each get() builds a new
     * ViewModel; this component caches no ViewModel instance.
     */
    Provider<AuthViewModel> authViewModelProvider;

    Provider<CandyViewModel> candyViewModelProvider;

    Provider<CharacterMomentsViewModel> characterMomentsViewModelProvider;

    Provider<CharacterShareViewModel> characterShareViewModelProvider;

    Provider<ChatDetailViewModel> chatDetailViewModelProvider;

    Provider<ChatSettingsViewModel> chatSettingsViewModelProvider;

    Provider<ChatViewModel> chatViewModelProvider;

    Provider<CheckInViewModel> checkInViewModelProvider;

    Provider<CustomRoleFlowViewModel> customRoleFlowViewModelProvider;

    Provider<FeedbackViewModel> feedbackViewModelProvider;

    Provider<H5BridgeViewModel> h5BridgeViewModelProvider;

    Provider<MembershipPreloadViewModel> membershipPreloadViewModelProvider;

    Provider<MembershipViewModel> membershipViewModelProvider;

    Provider<MomentComposeViewModel> momentComposeViewModelProvider;

    Provider<MomentDetailViewModel> momentDetailViewModelProvider;

    Provider<MomentsFeedViewModel> momentsFeedViewModelProvider;

    Provider<MomentsNotificationsViewModel> momentsNotificationsViewModelProvider;

    Provider<PhoneViewModel> phoneViewModelProvider;

    Provider<ProfileViewModel> profileViewModelProvider;

    Provider<RoleDetailViewModel> roleDetailViewModelProvider;

    Provider<RoleListViewModel> roleListViewModelProvider;

    Provider<SplashViewModel> splashViewModelProvider;

    Provider<StartupStrategyRefreshViewModel> startupStrategyRefreshViewModelProvider;

    Provider<TaskCenterViewModel> taskCenterViewModelProvider;

    Provider<VoiceCallMockViewModel> voiceCallMockViewModelProvider;

    Provider<VoiceLibraryViewModel> voiceLibraryViewModelProvider;

    Provider<WeChatMpBindingViewModel> weChatMpBindingViewModelProvider;

    Provider<YouthModeViewModel> youthModeViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Both halves run in the constructor, so all 28 provider fields are set before
      // getHiltViewModelMap can read them; that map stores the field values at call time, so any
      // field still null would go into the map as null.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds a new InnerOSCopyController on every call with no caching. Only the
     * ChatDetailViewModel case calls it, so each ChatDetailViewModel gets its own controller,
     * while the Retrofit, CurrentUserProvider and AuthTokenStore passed in are the root's shared
     * singletons.
     */
    InnerOSCopyController innerOSCopyController() {
      return new InnerOSCopyController(singletonCImpl.provideRetrofitProvider.get(), singletonCImpl.currentUserProvider.get(), singletonCImpl.authTokenStoreProvider.get());
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // 28 entries in the same key order as getViewModelKeys; the values are this component's
      // provider fields cast to raw Provider. Calling get() on an entry runs the matching case in
      // SwitchingProvider.get and returns a new ViewModel.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(28).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) authViewModelProvider)).put(CandyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) candyViewModelProvider)).put(CharacterMomentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) characterMomentsViewModelProvider)).put(CharacterShareViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) characterShareViewModelProvider)).put(ChatDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatDetailViewModelProvider)).put(ChatSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatSettingsViewModelProvider)).put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatViewModelProvider)).put(CheckInViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) checkInViewModelProvider)).put(CustomRoleFlowViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) customRoleFlowViewModelProvider)).put(FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackViewModelProvider)).put(H5BridgeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) h5BridgeViewModelProvider)).put(MembershipPreloadViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) membershipPreloadViewModelProvider)).put(MembershipViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) membershipViewModelProvider)).put(MomentComposeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) momentComposeViewModelProvider)).put(MomentDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) momentDetailViewModelProvider)).put(MomentsFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) momentsFeedViewModelProvider)).put(MomentsNotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) momentsNotificationsViewModelProvider)).put(PhoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) phoneViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(RoleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) roleDetailViewModelProvider)).put(RoleListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) roleListViewModelProvider)).put(SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) splashViewModelProvider)).put(StartupStrategyRefreshViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) startupStrategyRefreshViewModelProvider)).put(TaskCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) taskCenterViewModelProvider)).put(VoiceCallMockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) voiceCallMockViewModelProvider)).put(VoiceLibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) voiceLibraryViewModelProvider)).put(WeChatMpBindingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) weChatMpBindingViewModelProvider)).put(YouthModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) youthModeViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Returns an empty map, so no ViewModel here is made through assisted injection; all of them
      // come from the provider map above.
      return Collections.<Class<?>, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Each id must equal the case number in SwitchingProvider.get. The ids run 0 to 27 in the
      // same order as the map entries; changing an id without its case makes the provider build a
      // different ViewModel behind an unchecked cast, which fails as ClassCastException only where
      // the result is used.
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.candyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.characterMomentsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.characterShareViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.chatDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.chatSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.checkInViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.customRoleFlowViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.feedbackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.h5BridgeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.membershipPreloadViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.membershipViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.momentComposeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.momentDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.momentsFeedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.momentsNotificationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.phoneViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.roleDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.roleListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.splashViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.startupStrategyRefreshViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.taskCenterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.voiceCallMockViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Covers ids 25 to 27. No provider is called while these fields are assigned, so splitting
      // the assignments across two methods does not change behavior.
      this.voiceLibraryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.weChatMpBindingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.youthModeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
    }

    /**
     * One class serves all 28 ViewModel bindings; the id picks the constructor call, which avoids
     * a separate provider class per ViewModel.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction; it selects the switch case on every get().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case reads the root's provider fields when get() runs, so a ViewModel created long
        // after startup still receives the same singleton repositories and stores as earlier ones.
        switch (id) {
          case 0: // com.meldabex.moodly.ui.auth.AuthViewModel 
          // AuthViewModel shares the GlobalWebSocketManager and PushManager singletons with the
          // application, so anything it changes on them is visible app-wide.
          return (T) new AuthViewModel(singletonCImpl.provideAuthRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.globalWebSocketManagerProvider.get(), singletonCImpl.currentUserProvider.get(), singletonCImpl.pushManagerProvider.get());

          case 1: // com.meldabex.moodly.ui.candy.CandyViewModel 
          // CandyViewModel and TaskCenterViewModel get the same RewardedAdCoordinator singleton,
          // so rewarded-ad state held there is shared between the two screens.
          return (T) new CandyViewModel(singletonCImpl.provideCandyRepositoryProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.provideTaskCenterRepositoryProvider.get(), singletonCImpl.rewardedAdCoordinatorProvider.get());

          case 2: // com.meldabex.moodly.ui.moments.CharacterMomentsViewModel 
          // Receives the SavedStateHandle that was given to ViewModelCBuilder for this component.
          return (T) new CharacterMomentsViewModel(singletonCImpl.provideMomentsRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 3: // com.meldabex.moodly.ui.screens.CharacterShareViewModel 
          return (T) new CharacterShareViewModel(singletonCImpl.provideCharacterRepositoryProvider.get());

          case 4: // com.meldabex.moodly.ui.chat.ChatDetailViewModel 
          // First ChatDetailViewModel: innerOSCopyController() asks for Retrofit (id 15), which
          // builds the OkHttpClient (id 2) from interceptors 3 to 7, 10 and the authenticator 11,
          // plus Gson (id 16). Later instances reuse those cached objects and only allocate a new
          // InnerOSCopyController. The 18 arguments are passed positionally in constructor order.
          return (T) new ChatDetailViewModel(viewModelCImpl.innerOSCopyController(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMessageRepositoryProvider.get(), singletonCImpl.provideCandyRepositoryProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.globalWebSocketManagerProvider.get(), singletonCImpl.realtimeMessagePersistenceCoordinatorProvider.get(), singletonCImpl.activeChatSessionProvider.get(), singletonCImpl.chatRefreshCoordinatorProvider.get(), singletonCImpl.chatSourceStoreProvider.get(), singletonCImpl.currentUserProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.provideVipRepositoryProvider.get(), singletonCImpl.provideStickerRepositoryProvider.get(), singletonCImpl.stickerLibraryCacheStoreProvider.get(), singletonCImpl.youthModeStoreProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 5: // com.meldabex.moodly.ui.chat.ChatSettingsViewModel 
          // ChatSettingsViewModel and ChatViewModel share one ChatSettingsStore singleton, so
          // settings written by one are read by the other from the same object.
          return (T) new ChatSettingsViewModel(singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.chatSettingsStoreProvider.get(), singletonCImpl.chatRefreshCoordinatorProvider.get(), singletonCImpl.chatSourceStoreProvider.get(), singletonCImpl.provideCharacterRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.provideMessageRepositoryProvider.get());

          case 6: // com.meldabex.moodly.ui.chat.ChatViewModel 
          // ChatViewModel and ChatDetailViewModel share ActiveChatSession, ChatRefreshCoordinator
          // and ChatSourceStore, so chat-list and chat-detail screens coordinate through the same
          // instances.
          return (T) new ChatViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideMessageRepositoryProvider.get(), singletonCImpl.chatSettingsStoreProvider.get(), singletonCImpl.globalWebSocketManagerProvider.get(), singletonCImpl.activeChatSessionProvider.get(), singletonCImpl.appLifecycleObserverProvider.get(), singletonCImpl.chatRefreshCoordinatorProvider.get(), singletonCImpl.chatSourceStoreProvider.get(), singletonCImpl.locallyDeletedChatStoreProvider.get(), singletonCImpl.youthModeStoreProvider.get());

          case 7: // com.meldabex.moodly.ui.checkin.CheckInViewModel 
          return (T) new CheckInViewModel(singletonCImpl.provideCheckInRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.currentUserProvider.get());

          case 8: // com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel 
          // CustomRoleDraftStore is a root singleton, so a draft kept in it can outlive this
          // ViewModel and be seen by the next CustomRoleFlowViewModel.
          return (T) new CustomRoleFlowViewModel(singletonCImpl.provideCharacterRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.chatRefreshCoordinatorProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.customRoleDraftStoreProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 9: // com.meldabex.moodly.ui.profile.FeedbackViewModel 
          return (T) new FeedbackViewModel(singletonCImpl.provideFeedbackRepositoryProvider.get());

          case 10: // com.meldabex.moodly.ui.screens.H5BridgeViewModel 
          return (T) new H5BridgeViewModel(singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.authTokenStoreProvider.get());

          case 11: // com.meldabex.moodly.ui.membership.MembershipPreloadViewModel 
          return (T) new MembershipPreloadViewModel(singletonCImpl.provideVipRepositoryProvider.get());

          case 12: // com.meldabex.moodly.ui.membership.MembershipViewModel 
          return (T) new MembershipViewModel(singletonCImpl.provideVipRepositoryProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 13: // com.meldabex.moodly.ui.moments.MomentComposeViewModel 
          return (T) new MomentComposeViewModel(singletonCImpl.provideMomentsRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get());

          case 14: // com.meldabex.moodly.ui.moments.MomentDetailViewModel 
          // Like case 2, it takes the handle held by this ViewModel component rather than a shared
          // one.
          return (T) new MomentDetailViewModel(singletonCImpl.provideMomentsRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 15: // com.meldabex.moodly.ui.moments.MomentsFeedViewModel 
          return (T) new MomentsFeedViewModel(singletonCImpl.provideMomentsRepositoryProvider.get());

          case 16: // com.meldabex.moodly.ui.moments.MomentsNotificationsViewModel 
          return (T) new MomentsNotificationsViewModel(singletonCImpl.provideMomentsRepositoryProvider.get());

          case 17: // com.meldabex.moodly.ui.phone.PhoneViewModel 
          // PhoneViewModel takes the API service directly rather than a repository; it still
          // shares the main Retrofit client and its interceptors.
          return (T) new PhoneViewModel(singletonCImpl.providePhoneApiServiceProvider.get());

          case 18: // com.meldabex.moodly.ui.profile.ProfileViewModel 
          return (T) new ProfileViewModel(singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.provideAuthRepositoryProvider.get(), singletonCImpl.provideStartupStrategyRepositoryProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.clientLoggerProvider.get());

          case 19: // com.meldabex.moodly.ui.screens.RoleDetailViewModel 
          return (T) new RoleDetailViewModel(singletonCImpl.provideCharacterRepositoryProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideWeChatMpRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get());

          case 20: // com.meldabex.moodly.ui.screens.RoleListViewModel 
          return (T) new RoleListViewModel(singletonCImpl.provideCharacterRepositoryProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.chatRefreshCoordinatorProvider.get());

          case 21: // com.meldabex.moodly.ui.auth.SplashViewModel 
          // SplashViewModel pulls in the ColdSplashAdCoordinator and AttributionReporter; the
          // latter is built on the separate attribution client (ids 31 to 33), not the main one.
          return (T) new SplashViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.globalWebSocketManagerProvider.get(), singletonCImpl.umengInitializerProvider.get(), singletonCImpl.attributionReporterProvider.get(), singletonCImpl.coldSplashAdCoordinatorProvider.get(), singletonCImpl.provideStartupStrategyRepositoryProvider.get());

          case 22: // com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel 
          return (T) new StartupStrategyRefreshViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.provideStartupStrategyRepositoryProvider.get());

          case 23: // com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel 
          return (T) new TaskCenterViewModel(singletonCImpl.provideCheckInRepositoryProvider.get(), singletonCImpl.provideUserRepositoryProvider.get(), singletonCImpl.provideStartupStrategyRepositoryProvider.get(), singletonCImpl.provideTaskCenterRepositoryProvider.get(), singletonCImpl.currentUserProvider.get(), singletonCImpl.rewardedAdCoordinatorProvider.get());

          case 24: // com.meldabex.moodly.ui.chat.VoiceCallMockViewModel 
          // VoiceCallMockViewModel receives the main OkHttpClient (id 2), with all its
          // interceptors and the token authenticator, not the separate attribution client.
          return (T) new VoiceCallMockViewModel(singletonCImpl.provideMessageRepositoryProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // com.meldabex.moodly.ui.voice.VoiceLibraryViewModel 
          return (T) new VoiceLibraryViewModel(singletonCImpl.provideVoiceRepositoryProvider.get(), singletonCImpl.voiceCloneTaskStoreProvider.get());

          case 26: // com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel 
          // WeChatMpScanCooldownStore is a root singleton, so a cooldown recorded through one
          // binding screen holds for any later instance of this ViewModel.
          return (T) new WeChatMpBindingViewModel(singletonCImpl.provideWeChatMpRepositoryProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.weChatMpScanCooldownStoreProvider.get());

          case 27: // com.meldabex.moodly.ui.youth.YouthModeViewModel 
          // YouthModeViewModel works on the same YouthModeStore that AuthTokenStore,
          // ChatDetailViewModel and ChatViewModel use.
          return (T) new YouthModeViewModel(singletonCImpl.youthModeStoreProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.chatRefreshCoordinatorProvider.get(), singletonCImpl.provideUserRepositoryProvider.get());

          // Reached only when a provider is created with an id outside 0 to 27; the AssertionError
          // carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service-level component holding just the root; it declares no injection methods, so no service
  // gets fields through it.
  private static final class ServiceCImpl extends MoodlyApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  // Root component; each field below holds the provider for one app-wide binding, wrapped in
  // DoubleCheck so each object is built at most once per SingletonCImpl and only on first request.
  private static final class SingletonCImpl extends MoodlyApplication_HiltComponents.SingletonC {
    /**
     * Kept for every Context-needing binding; each case calls provideContext on this module
     * instead of caching a Context in a field.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference passed to every SwitchingProvider and to the child component builders.
     */
    private final SingletonCImpl singletonCImpl = this;

    Provider<AnalyticsTracker> analyticsTrackerProvider;

    Provider<AnalyticsApiService> provideAnalyticsApiServiceProvider;

    /**
     * The main Retrofit (id 15), from which every API service is built except
     * AttributionApiService; the two Retrofit fields are separate bindings of one type.
     */
    Provider<Retrofit> provideRetrofitProvider;

    /**
     * The main client (id 2), carrying the interceptors and authenticator declared below; distinct
     * from provideAttributionOkHttpClientProvider.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

    Provider<ApiTimeoutInterceptor> provideApiTimeoutInterceptorProvider;

    Provider<VerboseNetworkLoggingInterceptor> verboseNetworkLoggingInterceptorProvider;

    Provider<NetworkErrorReportingInterceptor> provideNetworkErrorReportingInterceptorProvider;

    Provider<AuthTokenInterceptor> provideAuthTokenInterceptorProvider;

    /**
     * The token store; the auth interceptor, the token authenticator, the delivery account and
     * many repositories and helpers all take this one instance, so a token change is seen by all
     * of them.
     */
    Provider<AuthTokenStore> authTokenStoreProvider;

    Provider<YouthModeStore> youthModeStoreProvider;

    Provider<MockApiInterceptor> provideMockApiInterceptorProvider;

    Provider<TokenAuthenticator> provideTokenAuthenticatorProvider;

    Provider<AppLifecycleObserver> appLifecycleObserverProvider;

    Provider<UmengInitializer> umengInitializerProvider;

    Provider<AttributionReporter> attributionReporterProvider;

    Provider<ClientLogger> clientLoggerProvider;

    Provider<ClientLogsApiService> provideClientLogsApiServiceProvider;

    Provider<CrashReporter> crashReporterProvider;

    Provider<PushManager> pushManagerProvider;

    Provider<PushApiService> providePushApiServiceProvider;

    Provider<OaidProvider> oaidProvider;

    Provider<AttributionApiService> provideAttributionApiServiceProvider;

    /**
     * The attribution Retrofit (id 32), used only to create AttributionApiService.
     */
    Provider<Retrofit> provideAttributionRetrofitProvider;

    /**
     * The attribution client (id 33), built with no arguments from this graph, so none of the main
     * client's interceptors or its authenticator apply to it.
     */
    Provider<OkHttpClient> provideAttributionOkHttpClientProvider;

    Provider<AuthApiService> provideAuthApiServiceProvider;

    Provider<AuthRepository> provideAuthRepositoryProvider;

    Provider<CurrentUserProvider> currentUserProvider;

    Provider<UserRepository> provideUserRepositoryProvider;

    Provider<UserApiService> provideUserApiServiceProvider;

    Provider<CandyRepository> provideCandyRepositoryProvider;

    Provider<CandyApiService> provideCandyApiServiceProvider;

    Provider<TaskCenterRepository> provideTaskCenterRepositoryProvider;

    Provider<TaskCenterApiService> provideTaskCenterApiServiceProvider;

    Provider<RewardedAdCoordinator> rewardedAdCoordinatorProvider;

    Provider<MomentsRepository> provideMomentsRepositoryProvider;

    Provider<CharacterRepository> provideCharacterRepositoryProvider;

    Provider<ActiveChatSession> activeChatSessionProvider;

    Provider<ChatRefreshCoordinator> chatRefreshCoordinatorProvider;

    Provider<ChatSourceStore> chatSourceStoreProvider;

    Provider<CustomRoleDraftStore> customRoleDraftStoreProvider;

    Provider<FeedbackRepository> provideFeedbackRepositoryProvider;

    Provider<PhoneApiService> providePhoneApiServiceProvider;

    Provider<StartupStrategyRepository> provideStartupStrategyRepositoryProvider;

    Provider<WeChatMpRepository> provideWeChatMpRepositoryProvider;

    Provider<ColdSplashAdCoordinator> coldSplashAdCoordinatorProvider;

    Provider<VoiceRepository> provideVoiceRepositoryProvider;

    Provider<VoiceCloneTaskStore> voiceCloneTaskStoreProvider;

    Provider<WeChatMpScanCooldownStore> weChatMpScanCooldownStoreProvider;

    Provider<GlobalWebSocketManager> globalWebSocketManagerProvider;

    Provider<RealtimeMessagePersistenceCoordinator> realtimeMessagePersistenceCoordinatorProvider;

    Provider<MessageRepository> provideMessageRepositoryProvider;

    Provider<MessageApiService> provideMessageApiServiceProvider;

    Provider<Gson> provideGsonProvider;

    Provider<MessageDao> provideMessageDaoProvider;

    Provider<MoodlyDatabase> provideMoodlyDatabaseProvider;

    Provider<LocallyDeletedMessageDataSource> provideLocallyDeletedMessageDataSourceProvider;

    Provider<LocallyDeletedMessageStore> locallyDeletedMessageStoreProvider;

    Provider<ChatMediaArchiveStore> chatMediaArchiveStoreProvider;

    Provider<ReliableMessageDelivery> reliableMessageDeliveryProvider;

    /**
     * Built from AuthTokenStore by RepositoryModule; ReliableMessageDelivery is its only consumer
     * here.
     */
    Provider<DeliveryAccount> provideDeliveryAccountProvider;

    Provider<ChatApiService> provideChatApiServiceProvider;

    Provider<ReplyGateDecisionStore> replyGateDecisionStoreProvider;

    Provider<VipRepository> provideVipRepositoryProvider;

    Provider<VipApiService> provideVipApiServiceProvider;

    Provider<TopOnAdGateway> topOnAdGatewayProvider;

    Provider<AdTelemetry> adTelemetryProvider;

    Provider<MomentsApiService> provideMomentsApiServiceProvider;

    Provider<CharacterApiService> provideCharacterApiServiceProvider;

    Provider<CharacterDao> provideCharacterDaoProvider;

    Provider<ChatRepository> provideChatRepositoryProvider;

    Provider<ChatSettingsStore> chatSettingsStoreProvider;

    Provider<StickerRepository> provideStickerRepositoryProvider;

    Provider<StickerApiService> provideStickerApiServiceProvider;

    Provider<StickerLibraryCacheStore> stickerLibraryCacheStoreProvider;

    Provider<LocallyDeletedChatStore> locallyDeletedChatStoreProvider;

    Provider<CheckInRepository> provideCheckInRepositoryProvider;

    Provider<CheckInApiService> provideCheckInApiServiceProvider;

    Provider<FeedbackApiService> provideFeedbackApiServiceProvider;

    Provider<StartupStrategyApiService> provideStartupStrategyApiServiceProvider;

    Provider<WeChatMpApiService> provideWeChatMpApiServiceProvider;

    Provider<VoiceApiService> provideVoiceApiServiceProvider;

    Provider<ChatSettingsSnapshotDao> provideChatSettingsSnapshotDaoProvider;

    Provider<ChatDao> provideChatDaoProvider;

    /**
     * All four initialize methods run before the constructor returns; after that, all 84 provider
     * fields (ids 0 to 83) are non-null. None of them calls get(), so construction itself creates
     * no application objects.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck.provider makes the first get() run the switch case and cache the result, and
      // it locks so two threads racing on the first call still get one instance. Assignment order
      // differs from id order and does not matter, because providers read fields only inside
      // get().
      this.provideLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonCImpl, 3));
      this.provideApiTimeoutInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<ApiTimeoutInterceptor>(singletonCImpl, 4));
      this.verboseNetworkLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<VerboseNetworkLoggingInterceptor>(singletonCImpl, 5));
      this.provideNetworkErrorReportingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkErrorReportingInterceptor>(singletonCImpl, 6));
      this.youthModeStoreProvider = DoubleCheck.provider(new SwitchingProvider<YouthModeStore>(singletonCImpl, 9));
      // Assigned after the YouthModeStore provider, though the order only matters if get() were
      // called during initialization; the token store's case reads youthModeStoreProvider when it
      // runs.
      this.authTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<AuthTokenStore>(singletonCImpl, 8));
      this.provideAuthTokenInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthTokenInterceptor>(singletonCImpl, 7));
      this.provideMockApiInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<MockApiInterceptor>(singletonCImpl, 10));
      this.provideTokenAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<TokenAuthenticator>(singletonCImpl, 11));
      // The main client's provider; its case pulls seven bindings, all assigned earlier in this
      // method, though only the end of all four methods is required.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 2));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 16));
      // Main Retrofit; ten API service cases across all four initialize methods read this one
      // cached instance.
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 15));
      this.provideMessageApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<MessageApiService>(singletonCImpl, 14));
      // The single database object; its case runs once, and the DAO providers (ids 17, 43, 44, 59)
      // and ReliableMessageDelivery all read this cached value.
      this.provideMoodlyDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<MoodlyDatabase>(singletonCImpl, 18));
      this.provideMessageDaoProvider = DoubleCheck.provider(new SwitchingProvider<MessageDao>(singletonCImpl, 17));
      this.locallyDeletedMessageStoreProvider = DoubleCheck.provider(new SwitchingProvider<LocallyDeletedMessageStore>(singletonCImpl, 20));
      this.provideLocallyDeletedMessageDataSourceProvider = DoubleCheck.provider(new SwitchingProvider<LocallyDeletedMessageDataSource>(singletonCImpl, 19));
      this.chatMediaArchiveStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChatMediaArchiveStore>(singletonCImpl, 21));
      this.provideDeliveryAccountProvider = DoubleCheck.provider(new SwitchingProvider<DeliveryAccount>(singletonCImpl, 23));
      this.provideChatApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ChatApiService>(singletonCImpl, 24));
      this.replyGateDecisionStoreProvider = DoubleCheck.provider(new SwitchingProvider<ReplyGateDecisionStore>(singletonCImpl, 25));
      this.reliableMessageDeliveryProvider = DoubleCheck.provider(new SwitchingProvider<ReliableMessageDelivery>(singletonCImpl, 22));
      this.provideMessageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MessageRepository>(singletonCImpl, 13));
      this.realtimeMessagePersistenceCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<RealtimeMessagePersistenceCoordinator>(singletonCImpl, 12));
      // GlobalWebSocketManager provider; AppLifecycleObserver, AuthRepository and several
      // ViewModels take the one instance it caches.
      this.globalWebSocketManagerProvider = DoubleCheck.provider(new SwitchingProvider<GlobalWebSocketManager>(singletonCImpl, 1));
      this.provideVipApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<VipApiService>(singletonCImpl, 27));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.provideVipRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<VipRepository>(singletonCImpl, 26));
      // AppLifecycleObserver is id 0; it is the first field injected into MoodlyApplication, so
      // its get() starts the largest chain of construction.
      this.appLifecycleObserverProvider = DoubleCheck.provider(new SwitchingProvider<AppLifecycleObserver>(singletonCImpl, 0));
      this.umengInitializerProvider = DoubleCheck.provider(new SwitchingProvider<UmengInitializer>(singletonCImpl, 28));
      this.oaidProvider = DoubleCheck.provider(new SwitchingProvider<OaidProvider>(singletonCImpl, 30));
      // The three attribution providers form a chain (client id 33, Retrofit id 32, service id 31)
      // separate from the main network stack; they share only Gson with it.
      this.provideAttributionOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 33));
      this.provideAttributionRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 32));
      this.provideAttributionApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<AttributionApiService>(singletonCImpl, 31));
      this.attributionReporterProvider = DoubleCheck.provider(new SwitchingProvider<AttributionReporter>(singletonCImpl, 29));
      this.provideClientLogsApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ClientLogsApiService>(singletonCImpl, 35));
      // ClientLogger provider; CrashReporter, MoodlyApplication, MainActivity and ProfileViewModel
      // all receive the one instance cached here.
      this.clientLoggerProvider = DoubleCheck.provider(new SwitchingProvider<ClientLogger>(singletonCImpl, 34));
      this.crashReporterProvider = DoubleCheck.provider(new SwitchingProvider<CrashReporter>(singletonCImpl, 36));
      this.providePushApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<PushApiService>(singletonCImpl, 38));
      this.pushManagerProvider = DoubleCheck.provider(new SwitchingProvider<PushManager>(singletonCImpl, 37));
      this.provideAnalyticsApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsApiService>(singletonCImpl, 40));
      this.analyticsTrackerProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsTracker>(singletonCImpl, 39));
      this.provideAuthApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<AuthApiService>(singletonCImpl, 42));
      this.provideChatDaoProvider = DoubleCheck.provider(new SwitchingProvider<ChatDao>(singletonCImpl, 43));
      this.provideChatSettingsSnapshotDaoProvider = DoubleCheck.provider(new SwitchingProvider<ChatSettingsSnapshotDao>(singletonCImpl, 44));
      this.provideAuthRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 41));
      this.provideUserApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<UserApiService>(singletonCImpl, 46));
      this.provideUserRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 45));
      // CurrentUserProvider has no dependencies (id 47); DoubleCheck still makes it a single
      // shared object, so state kept in it is shared by InnerOSCopyController and the ViewModels
      // that take it.
      this.currentUserProvider = DoubleCheck.provider(new SwitchingProvider<CurrentUserProvider>(singletonCImpl, 47));
      this.provideCandyApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<CandyApiService>(singletonCImpl, 49));
      this.provideCandyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CandyRepository>(singletonCImpl, 48));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.provideTaskCenterApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<TaskCenterApiService>(singletonCImpl, 51));
      this.provideTaskCenterRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TaskCenterRepository>(singletonCImpl, 50));
      this.topOnAdGatewayProvider = DoubleCheck.provider(new SwitchingProvider<TopOnAdGateway>(singletonCImpl, 53));
      this.adTelemetryProvider = DoubleCheck.provider(new SwitchingProvider<AdTelemetry>(singletonCImpl, 54));
      // RewardedAdCoordinator depends on TaskCenterRepository, TopOnAdGateway and AdTelemetry,
      // whose providers are assigned just above.
      this.rewardedAdCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<RewardedAdCoordinator>(singletonCImpl, 52));
      this.provideMomentsApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<MomentsApiService>(singletonCImpl, 56));
      this.provideMomentsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MomentsRepository>(singletonCImpl, 55));
      this.provideCharacterApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<CharacterApiService>(singletonCImpl, 58));
      this.provideCharacterDaoProvider = DoubleCheck.provider(new SwitchingProvider<CharacterDao>(singletonCImpl, 59));
      this.provideCharacterRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CharacterRepository>(singletonCImpl, 57));
      this.chatSettingsStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChatSettingsStore>(singletonCImpl, 61));
      this.provideChatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatRepository>(singletonCImpl, 60));
      // ActiveChatSession, ChatRefreshCoordinator and ChatSourceStore (ids 62 to 64) have no
      // dependencies; they are singletons so that the ViewModels receiving them share one instance
      // each.
      this.activeChatSessionProvider = DoubleCheck.provider(new SwitchingProvider<ActiveChatSession>(singletonCImpl, 62));
      this.chatRefreshCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<ChatRefreshCoordinator>(singletonCImpl, 63));
      this.chatSourceStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChatSourceStore>(singletonCImpl, 64));
      this.provideStickerApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<StickerApiService>(singletonCImpl, 66));
      this.provideStickerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StickerRepository>(singletonCImpl, 65));
      this.stickerLibraryCacheStoreProvider = DoubleCheck.provider(new SwitchingProvider<StickerLibraryCacheStore>(singletonCImpl, 67));
      this.locallyDeletedChatStoreProvider = DoubleCheck.provider(new SwitchingProvider<LocallyDeletedChatStore>(singletonCImpl, 68));
      this.provideCheckInApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<CheckInApiService>(singletonCImpl, 70));
      this.provideCheckInRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CheckInRepository>(singletonCImpl, 69));
      this.customRoleDraftStoreProvider = DoubleCheck.provider(new SwitchingProvider<CustomRoleDraftStore>(singletonCImpl, 71));
      this.provideFeedbackApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackApiService>(singletonCImpl, 73));
      this.provideFeedbackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackRepository>(singletonCImpl, 72));
      this.providePhoneApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<PhoneApiService>(singletonCImpl, 74));
    }

    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      // Last block of assignments; a get() issued before this method returns would hit a null
      // field for any binding assigned here, such as the voice or WeChat providers.
      this.provideStartupStrategyApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<StartupStrategyApiService>(singletonCImpl, 76));
      this.provideStartupStrategyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StartupStrategyRepository>(singletonCImpl, 75));
      this.provideWeChatMpApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<WeChatMpApiService>(singletonCImpl, 78));
      this.provideWeChatMpRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WeChatMpRepository>(singletonCImpl, 77));
      this.coldSplashAdCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<ColdSplashAdCoordinator>(singletonCImpl, 79));
      this.provideVoiceApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<VoiceApiService>(singletonCImpl, 81));
      this.provideVoiceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<VoiceRepository>(singletonCImpl, 80));
      this.voiceCloneTaskStoreProvider = DoubleCheck.provider(new SwitchingProvider<VoiceCloneTaskStore>(singletonCImpl, 82));
      // Final assignment; once this method returns, every case in SwitchingProvider.get can
      // resolve all its dependencies.
      this.weChatMpScanCooldownStoreProvider = DoubleCheck.provider(new SwitchingProvider<WeChatMpScanCooldownStore>(singletonCImpl, 83));
    }

    @Override
    public void injectMoodlyApplication(MoodlyApplication moodlyApplication) {
      // Hilt calls this entry point when the application is created; the injection itself is in
      // injectMoodlyApplication2.
      injectMoodlyApplication2(moodlyApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so nothing in this graph contributes to this Hilt setting and Hilt's
      // default fragment context behavior applies.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new retained-component builder tied to this root, so every retained
      // component shares its singletons.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each service gets a new builder and component, parented directly by this root.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Runs in this order. AppLifecycleObserver's get() builds GlobalWebSocketManager, and with it
     * the main OkHttpClient, Retrofit, database, MessageRepository and ReliableMessageDelivery,
     * plus VipRepository. UmengInitializer and AttributionReporter follow, then ClientLogger.
     * CrashReporter then reuses that cached ClientLogger instead of building a second one.
     */
    private MoodlyApplication injectMoodlyApplication2(MoodlyApplication instance) {
      MoodlyApplication_MembersInjector.injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
      MoodlyApplication_MembersInjector.injectUmengInitializer(instance, umengInitializerProvider.get());
      MoodlyApplication_MembersInjector.injectAttributionReporter(instance, attributionReporterProvider.get());
      MoodlyApplication_MembersInjector.injectClientLogger(instance, clientLoggerProvider.get());
      MoodlyApplication_MembersInjector.injectCrashReporter(instance, crashReporterProvider.get());
      MoodlyApplication_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
      return instance;
    }

    /**
     * The root's single provider class for all 84 bindings; each instance is wrapped in
     * DoubleCheck by initialize, so a case runs at most once per id.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case resolves its dependencies through the root's DoubleCheck providers, so a
        // dependency is built the first time any case needs it and shared afterwards.
        switch (id) {
          case 0: // com.meldabex.moodly.core.AppLifecycleObserver 
          // AppLifecycleObserver takes the websocket manager, VIP repository and token store,
          // which are the same instances every other consumer receives.
          return (T) new AppLifecycleObserver(singletonCImpl.globalWebSocketManagerProvider.get(), singletonCImpl.provideVipRepositoryProvider.get(), singletonCImpl.authTokenStoreProvider.get());

          case 1: // com.meldabex.moodly.data.stream.GlobalWebSocketManager 
          // GlobalWebSocketManager and MessageRepository (id 13) both take
          // ReliableMessageDelivery; because of DoubleCheck they receive the same instance, not
          // two.
          return (T) new GlobalWebSocketManager(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.realtimeMessagePersistenceCoordinatorProvider.get(), singletonCImpl.reliableMessageDeliveryProvider.get());

          case 2: // okhttp3.OkHttpClient 
          // The seven bindings are passed positionally to NetworkModule in this order; the factory
          // receives the shared AuthTokenStore through both the auth interceptor and the token
          // authenticator.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideLoggingInterceptorProvider.get(), singletonCImpl.provideApiTimeoutInterceptorProvider.get(), singletonCImpl.verboseNetworkLoggingInterceptorProvider.get(), singletonCImpl.provideNetworkErrorReportingInterceptorProvider.get(), singletonCImpl.provideAuthTokenInterceptorProvider.get(), singletonCImpl.provideMockApiInterceptorProvider.get(), singletonCImpl.provideTokenAuthenticatorProvider.get());

          case 3: // okhttp3.logging.HttpLoggingInterceptor 
          return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

          case 4: // com.meldabex.moodly.data.network.ApiTimeoutInterceptor 
          return (T) NetworkModule_ProvideApiTimeoutInterceptorFactory.provideApiTimeoutInterceptor();

          case 5: // com.meldabex.moodly.data.network.VerboseNetworkLoggingInterceptor 
          return (T) new VerboseNetworkLoggingInterceptor();

          case 6: // com.meldabex.moodly.data.network.NetworkErrorReportingInterceptor 
          return (T) NetworkModule_ProvideNetworkErrorReportingInterceptorFactory.provideNetworkErrorReportingInterceptor();

          case 7: // com.meldabex.moodly.data.network.AuthTokenInterceptor 
          // AuthTokenInterceptor and TokenAuthenticator (id 11) both read the one AuthTokenStore.
          return (T) NetworkModule_ProvideAuthTokenInterceptorFactory.provideAuthTokenInterceptor(singletonCImpl.authTokenStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // com.meldabex.moodly.data.auth.AuthTokenStore 
          // Getting the token store first builds YouthModeStore (id 9), so both exist once any
          // network client is created.
          return (T) new AuthTokenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.youthModeStoreProvider.get());

          case 9: // com.meldabex.moodly.data.repository.YouthModeStore 
          return (T) new YouthModeStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.meldabex.moodly.data.network.MockApiInterceptor 
          return (T) NetworkModule_ProvideMockApiInterceptorFactory.provideMockApiInterceptor();

          case 11: // com.meldabex.moodly.data.network.TokenAuthenticator 
          return (T) NetworkModule_ProvideTokenAuthenticatorFactory.provideTokenAuthenticator(singletonCImpl.authTokenStoreProvider.get());

          case 12: // com.meldabex.moodly.data.stream.RealtimeMessagePersistenceCoordinator 
          // Wraps the shared MessageRepository, which this case builds first if no earlier request
          // has done so.
          return (T) new RealtimeMessagePersistenceCoordinator(singletonCImpl.provideMessageRepositoryProvider.get());

          case 13: // com.meldabex.moodly.data.repository.MessageRepository 
          // MessageRepository gets the message API, MessageDao, the locally deleted message
          // source, the media archive store and ReliableMessageDelivery, all root singletons.
          return (T) RepositoryModule_ProvideMessageRepositoryFactory.provideMessageRepository(singletonCImpl.provideMessageApiServiceProvider.get(), singletonCImpl.provideMessageDaoProvider.get(), singletonCImpl.provideLocallyDeletedMessageDataSourceProvider.get(), singletonCImpl.chatMediaArchiveStoreProvider.get(), singletonCImpl.reliableMessageDeliveryProvider.get());

          case 14: // com.meldabex.moodly.data.network.MessageApiService 
          return (T) NetworkModule_ProvideMessageApiServiceFactory.provideMessageApiService(singletonCImpl.provideRetrofitProvider.get());

          case 15: // retrofit2.Retrofit 
          // Combines the main OkHttpClient and the shared Gson; all API service cases except id 31
          // build on this Retrofit.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 16: // com.google.gson.Gson 
          return (T) NetworkModule_ProvideGsonFactory.provideGson();

          case 17: // com.meldabex.moodly.data.local.MessageDao 
          return (T) LocalDataModule_ProvideMessageDaoFactory.provideMessageDao(singletonCImpl.provideMoodlyDatabaseProvider.get());

          case 18: // com.meldabex.moodly.data.local.MoodlyDatabase 
          // Only case that creates the database; every DAO case and ReliableMessageDelivery reach
          // it through provideMoodlyDatabaseProvider, so the app has one database object per root.
          return (T) LocalDataModule_ProvideMoodlyDatabaseFactory.provideMoodlyDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource 
          // Wraps LocallyDeletedMessageStore (id 20); MessageRepository and
          // ReliableMessageDelivery share the resulting data source.
          return (T) RepositoryModule_ProvideLocallyDeletedMessageDataSourceFactory.provideLocallyDeletedMessageDataSource(singletonCImpl.locallyDeletedMessageStoreProvider.get());

          case 20: // com.meldabex.moodly.data.local.LocallyDeletedMessageStore 
          return (T) new LocallyDeletedMessageStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // com.meldabex.moodly.data.local.ChatMediaArchiveStore 
          return (T) new ChatMediaArchiveStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 22: // com.meldabex.moodly.data.stream.ReliableMessageDelivery 
          // Eight dependencies: the database, DeliveryAccount, both message and chat API services,
          // the deleted-message source, Gson, the media archive store and ReplyGateDecisionStore.
          return (T) new ReliableMessageDelivery(singletonCImpl.provideMoodlyDatabaseProvider.get(), singletonCImpl.provideDeliveryAccountProvider.get(), singletonCImpl.provideMessageApiServiceProvider.get(), singletonCImpl.provideChatApiServiceProvider.get(), singletonCImpl.provideLocallyDeletedMessageDataSourceProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.chatMediaArchiveStoreProvider.get(), singletonCImpl.replyGateDecisionStoreProvider.get());

          case 23: // com.meldabex.moodly.data.stream.DeliveryAccount 
          return (T) RepositoryModule_ProvideDeliveryAccountFactory.provideDeliveryAccount(singletonCImpl.authTokenStoreProvider.get());

          case 24: // com.meldabex.moodly.data.network.ChatApiService 
          return (T) NetworkModule_ProvideChatApiServiceFactory.provideChatApiService(singletonCImpl.provideRetrofitProvider.get());

          case 25: // com.meldabex.moodly.data.local.ReplyGateDecisionStore 
          return (T) new ReplyGateDecisionStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // com.meldabex.moodly.data.repository.VipRepository 
          // VipRepository gets Gson, the token store and Context besides its API service;
          // AppLifecycleObserver and the membership and chat-detail ViewModels all share this one
          // instance.
          return (T) RepositoryModule_ProvideVipRepositoryFactory.provideVipRepository(singletonCImpl.provideVipApiServiceProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.authTokenStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // com.meldabex.moodly.data.network.VipApiService 
          return (T) NetworkModule_ProvideVipApiServiceFactory.provideVipApiService(singletonCImpl.provideRetrofitProvider.get());

          case 28: // com.meldabex.moodly.integration.analytics.UmengInitializer 
          return (T) new UmengInitializer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authTokenStoreProvider.get());

          case 29: // com.meldabex.moodly.integration.attribution.AttributionReporter 
          return (T) new AttributionReporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.oaidProvider.get(), singletonCImpl.provideAttributionApiServiceProvider.get());

          case 30: // com.meldabex.moodly.integration.attribution.OaidProvider 
          return (T) new OaidProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // com.meldabex.moodly.data.network.AttributionApiService 
          // Uses the attribution Retrofit (id 32), not the main one, so attribution calls skip the
          // main client's interceptors.
          return (T) NetworkModule_ProvideAttributionApiServiceFactory.provideAttributionApiService(singletonCImpl.provideAttributionRetrofitProvider.get());

          case 32: // retrofit2.Retrofit 
          // Shares the main Gson (id 16) but pairs it with the attribution client (id 33).
          return (T) NetworkModule_ProvideAttributionRetrofitFactory.provideAttributionRetrofit(singletonCImpl.provideAttributionOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 33: // okhttp3.OkHttpClient 
          // Takes no arguments from this graph.
          return (T) NetworkModule_ProvideAttributionOkHttpClientFactory.provideAttributionOkHttpClient();

          case 34: // com.meldabex.moodly.integration.logging.ClientLogger 
          return (T) new ClientLogger(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.provideClientLogsApiServiceProvider.get());

          case 35: // com.meldabex.moodly.data.network.ClientLogsApiService 
          return (T) NetworkModule_ProvideClientLogsApiServiceFactory.provideClientLogsApiService(singletonCImpl.provideRetrofitProvider.get());

          case 36: // com.meldabex.moodly.integration.logging.CrashReporter 
          // CrashReporter takes the shared ClientLogger, so getting it first builds ClientLogger
          // and its API service on the main Retrofit.
          return (T) new CrashReporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.clientLoggerProvider.get());

          case 37: // com.meldabex.moodly.integration.push.PushManager 
          return (T) new PushManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.providePushApiServiceProvider.get());

          case 38: // com.meldabex.moodly.data.network.PushApiService 
          return (T) NetworkModule_ProvidePushApiServiceFactory.providePushApiService(singletonCImpl.provideRetrofitProvider.get());

          case 39: // com.meldabex.moodly.integration.analytics.AnalyticsTracker 
          // AnalyticsTracker takes the same UmengInitializer the application receives, plus its
          // own API service on the main Retrofit.
          return (T) new AnalyticsTracker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.umengInitializerProvider.get(), singletonCImpl.provideAnalyticsApiServiceProvider.get());

          case 40: // com.meldabex.moodly.data.network.AnalyticsApiService 
          return (T) NetworkModule_ProvideAnalyticsApiServiceFactory.provideAnalyticsApiService(singletonCImpl.provideRetrofitProvider.get());

          case 41: // com.meldabex.moodly.data.repository.AuthRepository 
          // AuthRepository has nine dependencies: the auth API, token store, three DAOs, websocket
          // manager, attribution reporter, media archive store and ReliableMessageDelivery.
          return (T) RepositoryModule_ProvideAuthRepositoryFactory.provideAuthRepository(singletonCImpl.provideAuthApiServiceProvider.get(), singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.provideChatDaoProvider.get(), singletonCImpl.provideMessageDaoProvider.get(), singletonCImpl.provideChatSettingsSnapshotDaoProvider.get(), singletonCImpl.globalWebSocketManagerProvider.get(), singletonCImpl.attributionReporterProvider.get(), singletonCImpl.chatMediaArchiveStoreProvider.get(), singletonCImpl.reliableMessageDeliveryProvider.get());

          case 42: // com.meldabex.moodly.data.network.AuthApiService 
          return (T) NetworkModule_ProvideAuthApiServiceFactory.provideAuthApiService(singletonCImpl.provideRetrofitProvider.get());

          case 43: // com.meldabex.moodly.data.local.ChatDao 
          return (T) LocalDataModule_ProvideChatDaoFactory.provideChatDao(singletonCImpl.provideMoodlyDatabaseProvider.get());

          case 44: // com.meldabex.moodly.data.local.ChatSettingsSnapshotDao 
          return (T) LocalDataModule_ProvideChatSettingsSnapshotDaoFactory.provideChatSettingsSnapshotDao(singletonCImpl.provideMoodlyDatabaseProvider.get());

          case 45: // com.meldabex.moodly.data.repository.UserRepository 
          // UserRepository takes only its API service and the token store.
          return (T) RepositoryModule_ProvideUserRepositoryFactory.provideUserRepository(singletonCImpl.provideUserApiServiceProvider.get(), singletonCImpl.authTokenStoreProvider.get());

          case 46: // com.meldabex.moodly.data.network.UserApiService 
          return (T) NetworkModule_ProvideUserApiServiceFactory.provideUserApiService(singletonCImpl.provideRetrofitProvider.get());

          case 47: // com.meldabex.moodly.core.CurrentUserProvider 
          return (T) new CurrentUserProvider();

          case 48: // com.meldabex.moodly.data.repository.CandyRepository 
          return (T) RepositoryModule_ProvideCandyRepositoryFactory.provideCandyRepository(singletonCImpl.provideCandyApiServiceProvider.get());

          case 49: // com.meldabex.moodly.data.network.CandyApiService 
          return (T) NetworkModule_ProvideCandyApiServiceFactory.provideCandyApiService(singletonCImpl.provideRetrofitProvider.get());

          case 50: // com.meldabex.moodly.data.repository.TaskCenterRepository 
          return (T) RepositoryModule_ProvideTaskCenterRepositoryFactory.provideTaskCenterRepository(singletonCImpl.provideTaskCenterApiServiceProvider.get());

          case 51: // com.meldabex.moodly.data.network.TaskCenterApiService 
          return (T) NetworkModule_ProvideTaskCenterApiServiceFactory.provideTaskCenterApiService(singletonCImpl.provideRetrofitProvider.get());

          case 52: // com.meldabex.moodly.ads.RewardedAdCoordinator 
          // RewardedAdCoordinator and ColdSplashAdCoordinator (id 79) share the one TopOnAdGateway
          // and AdTelemetry.
          return (T) new RewardedAdCoordinator(singletonCImpl.provideTaskCenterRepositoryProvider.get(), singletonCImpl.topOnAdGatewayProvider.get(), singletonCImpl.adTelemetryProvider.get());

          case 53: // com.meldabex.moodly.ads.TopOnAdGateway 
          return (T) new TopOnAdGateway();

          case 54: // com.meldabex.moodly.ads.AdTelemetry 
          // AdTelemetry takes the shared AnalyticsTracker, so ad telemetry and the app's analytics
          // use the same tracker object.
          return (T) new AdTelemetry(singletonCImpl.analyticsTrackerProvider.get());

          case 55: // com.meldabex.moodly.data.repository.MomentsRepository 
          return (T) RepositoryModule_ProvideMomentsRepositoryFactory.provideMomentsRepository(singletonCImpl.provideMomentsApiServiceProvider.get());

          case 56: // com.meldabex.moodly.data.network.MomentsApiService 
          return (T) NetworkModule_ProvideMomentsApiServiceFactory.provideMomentsApiService(singletonCImpl.provideRetrofitProvider.get());

          case 57: // com.meldabex.moodly.data.repository.CharacterRepository 
          // CharacterRepository combines its API service, CharacterDao from the shared database
          // and the shared Gson.
          return (T) RepositoryModule_ProvideCharacterRepositoryFactory.provideCharacterRepository(singletonCImpl.provideCharacterApiServiceProvider.get(), singletonCImpl.provideCharacterDaoProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 58: // com.meldabex.moodly.data.network.CharacterApiService 
          return (T) NetworkModule_ProvideCharacterApiServiceFactory.provideCharacterApiService(singletonCImpl.provideRetrofitProvider.get());

          case 59: // com.meldabex.moodly.data.local.CharacterDao 
          return (T) LocalDataModule_ProvideCharacterDaoFactory.provideCharacterDao(singletonCImpl.provideMoodlyDatabaseProvider.get());

          case 60: // com.meldabex.moodly.data.repository.ChatRepository 
          // ChatRepository reads the same ChatDao, MessageDao and ChatSettingsSnapshotDao as
          // AuthRepository, plus ChatSettingsStore and the media archive store.
          return (T) RepositoryModule_ProvideChatRepositoryFactory.provideChatRepository(singletonCImpl.provideChatApiServiceProvider.get(), singletonCImpl.provideChatDaoProvider.get(), singletonCImpl.provideMessageDaoProvider.get(), singletonCImpl.provideChatSettingsSnapshotDaoProvider.get(), singletonCImpl.chatSettingsStoreProvider.get(), singletonCImpl.chatMediaArchiveStoreProvider.get());

          case 61: // com.meldabex.moodly.data.repository.ChatSettingsStore 
          return (T) new ChatSettingsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 62: // com.meldabex.moodly.ui.chat.ActiveChatSession 
          // No dependencies; shared by ChatDetailViewModel and ChatViewModel through DoubleCheck.
          return (T) new ActiveChatSession();

          case 63: // com.meldabex.moodly.ui.chat.ChatRefreshCoordinator 
          // No dependencies; one instance is shared by six ViewModels: chat detail, chat settings,
          // chat list, custom role flow, role list and youth mode.
          return (T) new ChatRefreshCoordinator();

          case 64: // com.meldabex.moodly.ui.chat.ChatSourceStore 
          // No dependencies; the chat detail, chat settings and chat ViewModels share this one
          // instance.
          return (T) new ChatSourceStore();

          case 65: // com.meldabex.moodly.data.repository.StickerRepository 
          return (T) RepositoryModule_ProvideStickerRepositoryFactory.provideStickerRepository(singletonCImpl.provideStickerApiServiceProvider.get());

          case 66: // com.meldabex.moodly.data.network.StickerApiService 
          return (T) NetworkModule_ProvideStickerApiServiceFactory.provideStickerApiService(singletonCImpl.provideRetrofitProvider.get());

          case 67: // com.meldabex.moodly.data.local.StickerLibraryCacheStore 
          // StickerLibraryCacheStore takes the shared ChatMediaArchiveStore.
          return (T) new StickerLibraryCacheStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.chatMediaArchiveStoreProvider.get());

          case 68: // com.meldabex.moodly.ui.chat.LocallyDeletedChatStore 
          return (T) new LocallyDeletedChatStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 69: // com.meldabex.moodly.data.repository.CheckInRepository 
          return (T) RepositoryModule_ProvideCheckInRepositoryFactory.provideCheckInRepository(singletonCImpl.provideCheckInApiServiceProvider.get());

          case 70: // com.meldabex.moodly.data.network.CheckInApiService 
          return (T) NetworkModule_ProvideCheckInApiServiceFactory.provideCheckInApiService(singletonCImpl.provideRetrofitProvider.get());

          case 71: // com.meldabex.moodly.ui.customrole.CustomRoleDraftStore 
          return (T) new CustomRoleDraftStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 72: // com.meldabex.moodly.data.repository.FeedbackRepository 
          return (T) RepositoryModule_ProvideFeedbackRepositoryFactory.provideFeedbackRepository(singletonCImpl.provideFeedbackApiServiceProvider.get());

          case 73: // com.meldabex.moodly.data.network.FeedbackApiService 
          return (T) NetworkModule_ProvideFeedbackApiServiceFactory.provideFeedbackApiService(singletonCImpl.provideRetrofitProvider.get());

          case 74: // com.meldabex.moodly.data.network.PhoneApiService 
          return (T) NetworkModule_ProvidePhoneApiServiceFactory.providePhoneApiService(singletonCImpl.provideRetrofitProvider.get());

          case 75: // com.meldabex.moodly.data.repository.StartupStrategyRepository 
          return (T) RepositoryModule_ProvideStartupStrategyRepositoryFactory.provideStartupStrategyRepository(singletonCImpl.provideStartupStrategyApiServiceProvider.get());

          case 76: // com.meldabex.moodly.data.network.StartupStrategyApiService 
          return (T) NetworkModule_ProvideStartupStrategyApiServiceFactory.provideStartupStrategyApiService(singletonCImpl.provideRetrofitProvider.get());

          case 77: // com.meldabex.moodly.data.repository.WeChatMpRepository 
          return (T) RepositoryModule_ProvideWeChatMpRepositoryFactory.provideWeChatMpRepository(singletonCImpl.provideWeChatMpApiServiceProvider.get());

          case 78: // com.meldabex.moodly.data.network.WeChatMpApiService 
          return (T) NetworkModule_ProvideWeChatMpApiServiceFactory.provideWeChatMpApiService(singletonCImpl.provideRetrofitProvider.get());

          case 79: // com.meldabex.moodly.ads.ColdSplashAdCoordinator 
          // ColdSplashAdCoordinator takes the token store and the same ad gateway and telemetry as
          // the rewarded-ad coordinator.
          return (T) new ColdSplashAdCoordinator(singletonCImpl.authTokenStoreProvider.get(), singletonCImpl.topOnAdGatewayProvider.get(), singletonCImpl.adTelemetryProvider.get());

          case 80: // com.meldabex.moodly.data.repository.VoiceRepository 
          return (T) RepositoryModule_ProvideVoiceRepositoryFactory.provideVoiceRepository(singletonCImpl.provideVoiceApiServiceProvider.get());

          case 81: // com.meldabex.moodly.data.network.VoiceApiService 
          return (T) NetworkModule_ProvideVoiceApiServiceFactory.provideVoiceApiService(singletonCImpl.provideRetrofitProvider.get());

          case 82: // com.meldabex.moodly.ui.voice.VoiceCloneTaskStore 
          return (T) new VoiceCloneTaskStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 83: // com.meldabex.moodly.ui.wechat.WeChatMpScanCooldownStore 
          return (T) new WeChatMpScanCooldownStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only for an id outside 0 to 83; the AssertionError carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Retained component sitting between the root and activity and ViewModel components; it holds
  // one ActivityRetainedLifecycle and hands out activity component builders.
  private static final class ActivityRetainedCImpl extends MoodlyApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so one ActivityRetainedLifecycle exists per retained component.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // Runs in the constructor, so the lifecycle provider is set before
      // getActivityRetainedLifecycle can be called.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in this component's SwitchingProvider.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new activity builder sharing this retained component and the root.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle object; later calls on the same retained component
      // return that same object.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Provider class for this component's single binding, following the same id-switch pattern as
     * the root's.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Delegates to Hilt's lifecycle module factory; DoubleCheck around this provider keeps
          // the result to one per component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 is unreachable here and raises AssertionError with that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
