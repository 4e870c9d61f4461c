/*
 * Builds VoiceCallMockViewModel objects from a message repository, an OkHttpClient, an analytics
 * tracker and an application Context. create keeps one provider per dependency, and get resolves
 * all four and hands them to newInstance, which calls the view model constructor. newInstance is
 * static, so the view model can also be built from plain values without providers.
 */
package com.meldabex.moodly.ui.chat;

import android.content.Context;

import com.meldabex.moodly.data.repository.MessageRepository;
import com.meldabex.moodly.integration.analytics.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class VoiceCallMockViewModel_Factory implements Factory<VoiceCallMockViewModel> {
  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<Context> appContextProvider;

  private VoiceCallMockViewModel_Factory(Provider<MessageRepository> messageRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<Context> appContextProvider) {
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public VoiceCallMockViewModel get() {
    // Arguments are evaluated left to right, so the repository is requested first and the Context
    // last. Each call returns a new view model.
    return newInstance(messageRepositoryProvider.get(), okHttpClientProvider.get(), analyticsTrackerProvider.get(), appContextProvider.get());
  }

  public static VoiceCallMockViewModel_Factory create(
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<Context> appContextProvider) {
    return new VoiceCallMockViewModel_Factory(messageRepositoryProvider, okHttpClientProvider, analyticsTrackerProvider, appContextProvider);
  }

  /**
   * Argument order must match the VoiceCallMockViewModel constructor, and the parameters here keep
   * that same order.
   */
  public static VoiceCallMockViewModel newInstance(MessageRepository messageRepository,
      OkHttpClient okHttpClient, AnalyticsTracker analyticsTracker, Context appContext) {
    return new VoiceCallMockViewModel(messageRepository, okHttpClient, analyticsTracker, appContext);
  }
}
