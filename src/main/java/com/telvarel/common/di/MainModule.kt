/*
 * Hilt module, installed in the singleton component, that provides the Room database, the
 * search-history repository built on it, and the remote config. Because of @Singleton, the
 * database is created once and the repository reuses that instance's DAO.
 */
package com.telvarel.common.di

import android.content.Context
import com.telvarel.common.data.TelvarelDatabase
import com.telvarel.common.data.initRoomDatabase
import com.telvarel.pois.search.PoiSearchHistoryRepository
import com.telvarel.remoteconfig.RemoteConfig
import com.telvarel.remoteconfig.RemoteConfigHandler
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object MainModule {

    @Provides
    @Singleton
    fun providesRoomDatabase(@ApplicationContext applicationContext: Context): TelvarelDatabase {
        return initRoomDatabase(applicationContext)
    }

    @Provides
    @Singleton
    fun providesPoiSearchHistoryRepository(telvarelDatabase: TelvarelDatabase): PoiSearchHistoryRepository {
        return PoiSearchHistoryRepository(
            dao = telvarelDatabase.poiSearchHistoryDao(),
        )
    }


    /**
     * A new RemoteConfigHandler is constructed here and only its remoteConfig is kept. That
     * handler is a separate object from any RemoteConfigHandler injected elsewhere.
     */
    @Provides
    @Singleton
    fun providesRemoteConfig(): RemoteConfig {
        return RemoteConfigHandler().remoteConfig
    }
}
