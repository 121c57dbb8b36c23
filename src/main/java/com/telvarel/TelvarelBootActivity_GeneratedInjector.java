package com.telvarel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the activity component injects TelvarelBootActivity.
 */
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TelvarelBootActivity_GeneratedInjector {
  void injectTelvarelBootActivity(TelvarelBootActivity telvarelBootActivity);
}
