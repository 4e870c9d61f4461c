/*
 * Declares the dependency-injection component tree and how its levels link. Each builder module
 * names one subcomponent and binds its Builder to Hilt's builder interface, and a component that
 * includes the module becomes its parent. The chain runs SingletonC to ActivityRetainedC and
 * ServiceC, ActivityRetainedC to ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and
 * FragmentC to ViewWithFragmentC. Each scope annotation caches scoped bindings per instance of its
 * component, and the implemented entry-point interfaces are what runtime managers cast a component
 * to for builders, factories or injectors.
 */
package com.meldabex.moodly;

import com.meldabex.moodly.data.di.LocalDataModule;
import com.meldabex.moodly.data.di.RepositoryModule;
import com.meldabex.moodly.data.network.NetworkModule;
import com.meldabex.moodly.ui.auth.AuthViewModel_HiltModules;
import com.meldabex.moodly.ui.auth.SplashViewModel_HiltModules;
import com.meldabex.moodly.ui.auth.StartupStrategyRefreshViewModel_HiltModules;
import com.meldabex.moodly.ui.candy.CandyViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.ChatDetailViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.ChatSettingsViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.ChatViewModel_HiltModules;
import com.meldabex.moodly.ui.chat.VoiceCallMockViewModel_HiltModules;
import com.meldabex.moodly.ui.checkin.CheckInViewModel_HiltModules;
import com.meldabex.moodly.ui.customrole.CustomRoleFlowViewModel_HiltModules;
import com.meldabex.moodly.ui.membership.MembershipPreloadViewModel_HiltModules;
import com.meldabex.moodly.ui.membership.MembershipViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.CharacterMomentsViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentComposeViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentDetailViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentsFeedViewModel_HiltModules;
import com.meldabex.moodly.ui.moments.MomentsNotificationsViewModel_HiltModules;
import com.meldabex.moodly.ui.phone.PhoneViewModel_HiltModules;
import com.meldabex.moodly.ui.profile.FeedbackViewModel_HiltModules;
import com.meldabex.moodly.ui.profile.ProfileViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.CharacterShareViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.H5BridgeViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.RoleDetailViewModel_HiltModules;
import com.meldabex.moodly.ui.screens.RoleListViewModel_HiltModules;
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel_HiltModules;
import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel_HiltModules;
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel_HiltModules;
import com.meldabex.moodly.ui.youth.YouthModeViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * The component hierarchy Hilt declares for MoodlyApplication: the singleton component and its
 * activity-retained, activity, view-model, fragment, view and service subcomponents, each with the
 * entry points the Hilt runtime casts it to. DaggerMoodlyApplication_HiltComponents_SingletonC
 * implements them.
 */
public final class MoodlyApplication_HiltComponents {
  /**
   * Only a holder for the nested types; nothing here creates an instance.
   */
  private MoodlyApplication_HiltComponents() {
  }

  /**
   * Makes ServiceC a child of whichever component includes this module, here SingletonC, and
   * exposes its builder as ServiceComponentBuilder so a service manager can build one per service.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  @DisableInstallInCheck
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Included by SingletonC, so ActivityRetainedC instances are built from the application-wide
   * component through the builder the retained-component manager asks for.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  @DisableInstallInCheck
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Included by ActivityRetainedC, which makes each ActivityC a child of the retained component,
   * so activity bindings can use retained and singleton bindings.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  @DisableInstallInCheck
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also included by ActivityRetainedC. A ViewModelC is built under the retained component, not
   * under ActivityC, so view-model bindings can't depend on activity-scoped objects.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  @DisableInstallInCheck
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Included by ActivityC, giving ViewC (views built with an activity context) access to activity
   * bindings but not fragment ones.
   */
  @Module(
      subcomponents = ViewC.class
  )
  @DisableInstallInCheck
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Included by ActivityC, so each FragmentC sits under the activity component of its host
   * activity.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  @DisableInstallInCheck
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Included by FragmentC only, which is how a view built with a fragment context reaches that
   * fragment's bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  @DisableInstallInCheck
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ActivityRetainedCBuilderModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          LocalDataModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MoodlyApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Survives an activity's configuration changes, so it holds what must outlive one ActivityC.
   * Each KeyModule here adds one view model to the keys Hilt's view-model factory accepts; the
   * matching BindsModule must sit in ViewModelC. A view model listed in only one of the two can't
   * be created through that factory.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.KeyModule.class,
          CandyViewModel_HiltModules.KeyModule.class,
          CharacterMomentsViewModel_HiltModules.KeyModule.class,
          CharacterShareViewModel_HiltModules.KeyModule.class,
          ChatDetailViewModel_HiltModules.KeyModule.class,
          ChatSettingsViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          CheckInViewModel_HiltModules.KeyModule.class,
          CustomRoleFlowViewModel_HiltModules.KeyModule.class,
          FeedbackViewModel_HiltModules.KeyModule.class,
          H5BridgeViewModel_HiltModules.KeyModule.class,
          MembershipPreloadViewModel_HiltModules.KeyModule.class,
          MembershipViewModel_HiltModules.KeyModule.class,
          MomentComposeViewModel_HiltModules.KeyModule.class,
          MomentDetailViewModel_HiltModules.KeyModule.class,
          MomentsFeedViewModel_HiltModules.KeyModule.class,
          MomentsNotificationsViewModel_HiltModules.KeyModule.class,
          PhoneViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          RoleDetailViewModel_HiltModules.KeyModule.class,
          RoleListViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          StartupStrategyRefreshViewModel_HiltModules.KeyModule.class,
          TaskCenterViewModel_HiltModules.KeyModule.class,
          VoiceCallMockViewModel_HiltModules.KeyModule.class,
          VoiceLibraryViewModel_HiltModules.KeyModule.class,
          WeChatMpBindingViewModel_HiltModules.KeyModule.class,
          YouthModeViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ViewModelCBuilderModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One instance per activity. Through MainActivity_GeneratedInjector it is the component that
   * injects MainActivity, and the view-model factory entry points let that activity get Hilt-made
   * view models.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          CandyViewModel_HiltModules.BindsModule.class,
          CharacterMomentsViewModel_HiltModules.BindsModule.class,
          CharacterShareViewModel_HiltModules.BindsModule.class,
          ChatDetailViewModel_HiltModules.BindsModule.class,
          ChatSettingsViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          CheckInViewModel_HiltModules.BindsModule.class,
          CustomRoleFlowViewModel_HiltModules.BindsModule.class,
          FeedbackViewModel_HiltModules.BindsModule.class,
          H5BridgeViewModel_HiltModules.BindsModule.class,
          MembershipPreloadViewModel_HiltModules.BindsModule.class,
          MembershipViewModel_HiltModules.BindsModule.class,
          MomentComposeViewModel_HiltModules.BindsModule.class,
          MomentDetailViewModel_HiltModules.BindsModule.class,
          MomentsFeedViewModel_HiltModules.BindsModule.class,
          MomentsNotificationsViewModel_HiltModules.BindsModule.class,
          PhoneViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          RoleDetailViewModel_HiltModules.BindsModule.class,
          RoleListViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          StartupStrategyRefreshViewModel_HiltModules.BindsModule.class,
          TaskCenterViewModel_HiltModules.BindsModule.class,
          VoiceCallMockViewModel_HiltModules.BindsModule.class,
          VoiceLibraryViewModel_HiltModules.BindsModule.class,
          WeChatMpBindingViewModel_HiltModules.BindsModule.class,
          YouthModeViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * One instance per fragment, under its activity's ActivityC. It implements no fragment injector,
   * so it supplies fragment view-model factories and view components but fills no fragment fields.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of FragmentC, so a view created with a fragment context can depend on that fragment's
   * bindings as well as its activity's.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
