/*
 * Turns three providers into a CharacterRepository: get() resolves the API service, the
 * CharacterDao and Gson, then passes them in that order to
 * RepositoryModule.INSTANCE.provideCharacterRepository.
 */
package com.meldabex.moodly.data.di;

import com.google.gson.Gson;
import com.meldabex.moodly.data.local.CharacterDao;
import com.meldabex.moodly.data.network.CharacterApiService;
import com.meldabex.moodly.data.repository.CharacterRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds the CharacterRepository from the character API service, the character DAO and Gson.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideCharacterRepositoryFactory implements Factory<CharacterRepository> {
  private final Provider<CharacterApiService> characterApiServiceProvider;

  // Resolved only inside get(), like the other two, so building this factory asks for no DAO.
  private final Provider<CharacterDao> characterDaoProvider;

  // The Gson is whatever the injector binds for Gson; CharacterEntity's toEntity and toModel also
  // take a Gson argument for their JSON columns.
  private final Provider<Gson> gsonProvider;

  private RepositoryModule_ProvideCharacterRepositoryFactory(Provider<CharacterApiService> characterApiServiceProvider, Provider<CharacterDao> characterDaoProvider, Provider<Gson> gsonProvider) {
    this.characterApiServiceProvider = characterApiServiceProvider;
    this.characterDaoProvider = characterDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public CharacterRepository get() {
    // The three parameter types differ, so a swapped argument would not compile; each get()
    // resolves all three providers again.
    return provideCharacterRepository(characterApiServiceProvider.get(), characterDaoProvider.get(), gsonProvider.get());
  }

  public static RepositoryModule_ProvideCharacterRepositoryFactory create(Provider<CharacterApiService> characterApiServiceProvider, Provider<CharacterDao> characterDaoProvider, Provider<Gson> gsonProvider) {
    return new RepositoryModule_ProvideCharacterRepositoryFactory(characterApiServiceProvider, characterDaoProvider, gsonProvider);
  }

  public static CharacterRepository provideCharacterRepository(CharacterApiService characterApiService, CharacterDao characterDao, Gson gson) {
    // checkNotNullFromProvides throws when the module returns null.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideCharacterRepository(characterApiService, characterDao, gson));
  }
}
