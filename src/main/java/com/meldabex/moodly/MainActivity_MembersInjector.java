/*
 * Dagger members injector for MainActivity. create stores one provider per field. injectMembers
 * asks each provider for a value and writes it straight into the activity through the static
 * helpers. Each static helper can also be called on its own to set a single field.
 */
package com.meldabex.moodly;

import com.meldabex.moodly.integration.analytics.AnalyticsTracker;
import com.meldabex.moodly.integration.logging.ClientLogger;
import com.meldabex.moodly.integration.push.PushManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;

/**
 * Sets MainActivity's three injected fields, in declaration order.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<ClientLogger> clientLoggerProvider;

  private final Provider<PushManager> pushManagerProvider;

  // Private, so instances come only from create.
  private MainActivity_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<ClientLogger> clientLoggerProvider, Provider<PushManager> pushManagerProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.clientLoggerProvider = clientLoggerProvider;
    this.pushManagerProvider = pushManagerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is asked once per call, so whether instances are shared depends on how they
    // are scoped in the component.
    injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
    injectClientLogger(instance, clientLoggerProvider.get());
    injectPushManager(instance, pushManagerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<ClientLogger> clientLoggerProvider, Provider<PushManager> pushManagerProvider) {
    return new MainActivity_MembersInjector(analyticsTrackerProvider, clientLoggerProvider, pushManagerProvider);
  }

  // Writes the field directly, with no null check on the value.
  @InjectedFieldSignature("com.meldabex.moodly.MainActivity.analyticsTracker")
  public static void injectAnalyticsTracker(MainActivity instance,
      AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MainActivity.clientLogger")
  public static void injectClientLogger(MainActivity instance, ClientLogger clientLogger) {
    instance.clientLogger = clientLogger;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MainActivity.pushManager")
  public static void injectPushManager(MainActivity instance, PushManager pushManager) {
    instance.pushManager = pushManager;
  }
}
