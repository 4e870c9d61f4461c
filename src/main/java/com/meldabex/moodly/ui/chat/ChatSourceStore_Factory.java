/*
 * Supplies ChatSourceStore objects through the Factory interface. Both get and newInstance build a
 * fresh store on every call, and create hands out one shared factory.
 */
package com.meldabex.moodly.ui.chat;

import dagger.internal.Factory;

public final class ChatSourceStore_Factory implements Factory<ChatSourceStore> {
  @Override
  public ChatSourceStore get() {
    return newInstance();
  }

  public static ChatSourceStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatSourceStore newInstance() {
    return new ChatSourceStore();
  }

  private static final class InstanceHolder {
    static final ChatSourceStore_Factory INSTANCE = new ChatSourceStore_Factory();
  }
}
