/*
 * Creates ChatRefreshCoordinator objects that have no dependencies. create always returns the one
 * holder instance, while each get call constructs a new coordinator, so any shared coordinator
 * must come from a caching provider wrapped around this factory.
 */
package com.meldabex.moodly.ui.chat;

import dagger.internal.Factory;

public final class ChatRefreshCoordinator_Factory implements Factory<ChatRefreshCoordinator> {
  @Override
  public ChatRefreshCoordinator get() {
    return newInstance();
  }

  public static ChatRefreshCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatRefreshCoordinator newInstance() {
    return new ChatRefreshCoordinator();
  }

  private static final class InstanceHolder {
    static final ChatRefreshCoordinator_Factory INSTANCE = new ChatRefreshCoordinator_Factory();
  }
}
