/*
 * Provides one shared instance each of RemoteConfigHandler and InAppUpdater, both built with no
 * constructor arguments.
 */
package com.telvarel.mainscreen.di

import com.telvarel.inappupdate.InAppUpdater
import com.telvarel.remoteconfig.RemoteConfigHandler
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Dagger module encapsulating the main screen dependencies
 */
@Module
object MainScreenModule {

    @Provides
    @Singleton
    fun providesRemoteConfigHandler() = RemoteConfigHandler()

    @Provides
    @Singleton
    fun providesInAppUpdater() = InAppUpdater()

}
