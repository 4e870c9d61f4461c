/*
 * Builds the app-wide Hilt singleton component through a supplier that passes this application
 * into its context module, and injects the application's fields once. Every caller of
 * generatedComponent, including the activities, reaches this same component manager.
 */
package com.meldabex.moodly;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of MoodlyApplication: owns the singleton component and injects the application's
 * members in onCreate, before MoodlyApplication's own onCreate body runs.
 */
public abstract class Hilt_MoodlyApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager calls the supplier only when it needs the component, so the component is not built
   * until generatedComponent is first called.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerMoodlyApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_MoodlyApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before injecting, so a repeated call does nothing, even one made during
      // injection.
      injected = true;
      // This is a known unsafe cast, but is safe in the only correct use case:
      // MoodlyApplication extends Hilt_MoodlyApplication
      ((MoodlyApplication_GeneratedInjector) generatedComponent()).injectMoodlyApplication(UnsafeCasts.<MoodlyApplication>unsafeCast(this));
    }
  }
}
