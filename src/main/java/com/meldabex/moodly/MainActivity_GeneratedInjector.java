/*
 * Declares the one injection method that the Hilt activity component must provide.
 * Hilt_MainActivity casts its generated component to this type in order to call it.
 */
package com.meldabex.moodly;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point the activity component implements so Hilt_MainActivity can inject the activity's
 * members.
 */
@OriginatingElement(
    topLevelClass = MainActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
