/*
 * Supplies a FeedbackRepository to Dagger: get reads the FeedbackApiService provider and hands the
 * service to RepositoryModule.INSTANCE.provideFeedbackRepository, with a null check on the result.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.FeedbackApiService;
import com.meldabex.moodly.data.repository.FeedbackRepository;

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
public final class RepositoryModule_ProvideFeedbackRepositoryFactory implements Factory<FeedbackRepository> {
  private final Provider<FeedbackApiService> feedbackApiServiceProvider;

  private RepositoryModule_ProvideFeedbackRepositoryFactory(
      Provider<FeedbackApiService> feedbackApiServiceProvider) {
    this.feedbackApiServiceProvider = feedbackApiServiceProvider;
  }

  // Every call repeats the lookup and the module call, so any sharing of one repository comes from
  // outside this factory.
  @Override
  public FeedbackRepository get() {
    return provideFeedbackRepository(feedbackApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideFeedbackRepositoryFactory create(
      Provider<FeedbackApiService> feedbackApiServiceProvider) {
    return new RepositoryModule_ProvideFeedbackRepositoryFactory(feedbackApiServiceProvider);
  }

  // Static so it can be used with an existing service; a null result from the module ends in an
  // exception.
  public static FeedbackRepository provideFeedbackRepository(
      FeedbackApiService feedbackApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideFeedbackRepository(feedbackApiService));
  }
}
