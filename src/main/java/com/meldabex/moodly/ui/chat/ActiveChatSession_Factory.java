/*
 * Hands out ActiveChatSession objects through one shared factory that needs no arguments. create
 * always returns the holder's single instance, but every get call constructs a fresh session, so
 * sharing one session requires a caching provider around this factory.
 */
package com.meldabex.moodly.ui.chat;

import dagger.internal.Factory;

public final class ActiveChatSession_Factory implements Factory<ActiveChatSession> {
  @Override
  public ActiveChatSession get() {
    return newInstance();
  }

  public static ActiveChatSession_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ActiveChatSession newInstance() {
    return new ActiveChatSession();
  }

  private static final class InstanceHolder {
    static final ActiveChatSession_Factory INSTANCE = new ActiveChatSession_Factory();
  }
}
