/*
 * Declares the Hilt entry point that the activity component uses to fill TelvarelActivity's
 * @Inject fields.
 */
package com.telvarel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the activity component injects TelvarelActivity.
 */
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TelvarelActivity_GeneratedInjector {
  void injectTelvarelActivity(TelvarelActivity telvarelActivity);
}
