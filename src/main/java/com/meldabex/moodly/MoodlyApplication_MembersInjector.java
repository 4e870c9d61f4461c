/*
 * Fills MoodlyApplication's fields from one provider per dependency. create stores the six
 * providers, and injectMembers asks each for a value once per call and hands it to the matching
 * static setter. The setters write the Kotlin lateinit fields directly, which works because
 * lateinit exposes its backing field with the property's public visibility, so no setter calls or
 * reflection are needed.
 */
package com.meldabex.moodly;

import com.meldabex.moodly.core.AppLifecycleObserver;
import com.meldabex.moodly.integration.analytics.UmengInitializer;
import com.meldabex.moodly.integration.attribution.AttributionReporter;
import com.meldabex.moodly.integration.logging.ClientLogger;
import com.meldabex.moodly.integration.logging.CrashReporter;
import com.meldabex.moodly.integration.push.PushManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;

/**
 * Sets MoodlyApplication's six injected fields, in declaration order.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MoodlyApplication_MembersInjector implements MembersInjector<MoodlyApplication> {
  // Providers rather than instances, so each injectMembers call fetches values at that moment;
  // whether repeated calls get the same object depends on how each type is bound.
  private final Provider<AppLifecycleObserver> appLifecycleObserverProvider;

  private final Provider<UmengInitializer> umengInitializerProvider;

  private final Provider<AttributionReporter> attributionReporterProvider;

  private final Provider<ClientLogger> clientLoggerProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  private final Provider<PushManager> pushManagerProvider;

  private MoodlyApplication_MembersInjector(
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<UmengInitializer> umengInitializerProvider,
      Provider<AttributionReporter> attributionReporterProvider,
      Provider<ClientLogger> clientLoggerProvider, Provider<CrashReporter> crashReporterProvider,
      Provider<PushManager> pushManagerProvider) {
    this.appLifecycleObserverProvider = appLifecycleObserverProvider;
    this.umengInitializerProvider = umengInitializerProvider;
    this.attributionReporterProvider = attributionReporterProvider;
    this.clientLoggerProvider = clientLoggerProvider;
    this.crashReporterProvider = crashReporterProvider;
    this.pushManagerProvider = pushManagerProvider;
  }

  // Every field is set before MoodlyApplication.onCreate continues past super.onCreate; reading
  // one of these lateinit fields earlier throws UninitializedPropertyAccessException.
  @Override
  public void injectMembers(MoodlyApplication instance) {
    injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
    injectUmengInitializer(instance, umengInitializerProvider.get());
    injectAttributionReporter(instance, attributionReporterProvider.get());
    injectClientLogger(instance, clientLoggerProvider.get());
    injectCrashReporter(instance, crashReporterProvider.get());
    injectPushManager(instance, pushManagerProvider.get());
  }

  // The constructor is private, so this factory is the only way to build the injector; it stores
  // the providers and resolves nothing yet.
  public static MembersInjector<MoodlyApplication> create(
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<UmengInitializer> umengInitializerProvider,
      Provider<AttributionReporter> attributionReporterProvider,
      Provider<ClientLogger> clientLoggerProvider, Provider<CrashReporter> crashReporterProvider,
      Provider<PushManager> pushManagerProvider) {
    return new MoodlyApplication_MembersInjector(appLifecycleObserverProvider, umengInitializerProvider, attributionReporterProvider, clientLoggerProvider, crashReporterProvider, pushManagerProvider);
  }

  // Public and static, so code holding an instance and a value can set this one field on its own;
  // the annotation records which field the method writes.
  @InjectedFieldSignature("com.meldabex.moodly.MoodlyApplication.appLifecycleObserver")
  public static void injectAppLifecycleObserver(MoodlyApplication instance,
      AppLifecycleObserver appLifecycleObserver) {
    instance.appLifecycleObserver = appLifecycleObserver;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MoodlyApplication.umengInitializer")
  public static void injectUmengInitializer(MoodlyApplication instance,
      UmengInitializer umengInitializer) {
    instance.umengInitializer = umengInitializer;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MoodlyApplication.attributionReporter")
  public static void injectAttributionReporter(MoodlyApplication instance,
      AttributionReporter attributionReporter) {
    instance.attributionReporter = attributionReporter;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MoodlyApplication.clientLogger")
  public static void injectClientLogger(MoodlyApplication instance, ClientLogger clientLogger) {
    instance.clientLogger = clientLogger;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MoodlyApplication.crashReporter")
  public static void injectCrashReporter(MoodlyApplication instance, CrashReporter crashReporter) {
    instance.crashReporter = crashReporter;
  }

  @InjectedFieldSignature("com.meldabex.moodly.MoodlyApplication.pushManager")
  public static void injectPushManager(MoodlyApplication instance, PushManager pushManager) {
    instance.pushManager = pushManager;
  }
}
