/*
 * Hilt entry point in the fragment component; calling its one method has the component fill the
 * injectable members of a given UserSupportPreferenceFragment.
 */
package com.telvarel.settings.presentation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = UserSupportPreferenceFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface UserSupportPreferenceFragment_GeneratedInjector {
  void injectUserSupportPreferenceFragment(UserSupportPreferenceFragment userSupportPreferenceFragment);
}
