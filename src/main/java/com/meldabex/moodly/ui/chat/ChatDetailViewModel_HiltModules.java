/*
 * Registers ChatDetailViewModel under its class key in two maps: BindsModule maps the key to the
 * ChatDetailViewModel binding typed as ViewModel, and KeyModule maps the same key to the constant
 * true.
 */
package com.meldabex.moodly.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatDetailViewModel_HiltModules {
  private ChatDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChatDetailViewModel.class)
    public abstract ViewModel binds(ChatDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChatDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
