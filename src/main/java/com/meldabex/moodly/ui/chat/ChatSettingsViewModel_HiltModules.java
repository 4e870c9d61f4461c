/*
 * Registers ChatSettingsViewModel under its class key twice: BindsModule maps the key to the
 * ChatSettingsViewModel binding as a ViewModel, and KeyModule maps the same key to the constant
 * true.
 */
package com.meldabex.moodly.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatSettingsViewModel_HiltModules {
  private ChatSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChatSettingsViewModel.class)
    public abstract ViewModel binds(ChatSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChatSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
