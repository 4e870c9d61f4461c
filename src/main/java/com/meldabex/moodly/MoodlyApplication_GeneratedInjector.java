/*
 * Lets the singleton component fill MoodlyApplication's injected fields: SingletonC implements
 * this interface, and injectMoodlyApplication is the call that sets the members onCreate then
 * uses.
 */
package com.meldabex.moodly;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point the singleton component implements so Hilt_MoodlyApplication can inject the
 * application's members.
 */
@OriginatingElement(
    topLevelClass = MoodlyApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface MoodlyApplication_GeneratedInjector {
  void injectMoodlyApplication(MoodlyApplication moodlyApplication);
}
