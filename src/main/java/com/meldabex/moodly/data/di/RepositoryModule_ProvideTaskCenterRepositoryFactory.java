/*
 * Supplies a TaskCenterRepository to Dagger: create wraps a TaskCenterApiService provider, and get
 * resolves it and passes it to RepositoryModule.INSTANCE.provideTaskCenterRepository.
 */
package com.meldabex.moodly.data.di;

import com.meldabex.moodly.data.network.TaskCenterApiService;
import com.meldabex.moodly.data.repository.TaskCenterRepository;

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
public final class RepositoryModule_ProvideTaskCenterRepositoryFactory implements Factory<TaskCenterRepository> {
  // The only dependency, read lazily inside get.
  private final Provider<TaskCenterApiService> taskCenterApiServiceProvider;

  private RepositoryModule_ProvideTaskCenterRepositoryFactory(
      Provider<TaskCenterApiService> taskCenterApiServiceProvider) {
    this.taskCenterApiServiceProvider = taskCenterApiServiceProvider;
  }

  // Each call repeats both the provider lookup and the module call; any sharing is decided outside
  // this factory.
  @Override
  public TaskCenterRepository get() {
    return provideTaskCenterRepository(taskCenterApiServiceProvider.get());
  }

  public static RepositoryModule_ProvideTaskCenterRepositoryFactory create(
      Provider<TaskCenterApiService> taskCenterApiServiceProvider) {
    return new RepositoryModule_ProvideTaskCenterRepositoryFactory(taskCenterApiServiceProvider);
  }

  // Static so the module can be reached with an existing service; a null result throws.
  public static TaskCenterRepository provideTaskCenterRepository(
      TaskCenterApiService taskCenterApiService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideTaskCenterRepository(taskCenterApiService));
  }
}
