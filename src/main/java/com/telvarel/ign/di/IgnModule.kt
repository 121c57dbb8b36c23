/*
 * Builds the networking stack for the Géoplateforme APIs and hands out one instance of each piece
 * through Hilt. A logging interceptor feeds a shared OkHttpClient, which, together with the Moshi
 * converter, configures a single Retrofit. Each datasource is a Retrofit proxy created from that
 * Retrofit, and each repository wraps its datasource. The itinerary service sits on top of the
 * itinerary repository. Dagger resolves this chain from the parameter types, so the order of the
 * functions does not matter, but every API interface shares one base URL, one set of timeouts and
 * one set of JSON rules.
 */
package com.telvarel.ign.di

import android.content.Context
import com.telvarel.Logger
import com.telvarel.Serveurs
import com.telvarel.ign.data.GeocodingApiDatasource
import com.telvarel.ign.data.GeocodingProperties
import com.telvarel.ign.data.GeocodingRepository
import com.telvarel.ign.data.ReverseGeocodingApiDatasource
import com.telvarel.ign.data.ReverseGeocodingRepository
import com.telvarel.ign.elevation.IgnElevationApiDatasource
import com.telvarel.ign.elevation.IgnElevationRepository
import com.telvarel.ign.itinerary.ItineraryApiDatasource
import com.telvarel.ign.itinerary.ItineraryRepository
import com.telvarel.ign.itinerary.NewItineraryService
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlin.annotation.AnnotationRetention
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object IgnModule {

    /**
     * Receives every message the interceptor writes at BODY level, headers and bodies included,
     * cut to its first 2000 characters; the shared client fails a call after 15 s trying to
     * connect or 20 s waiting for data.
     */
    private val logger = Logger.getLogger(IgnModule::class.java)

    // Moshi configuration (notamment l'adapter polymorphique pour GeocodingProperties, identifié avec "_type")
    val moshi = MoshiConverterFactory.create(
        Moshi.Builder()
            .add(
                PolymorphicJsonAdapterFactory.of(GeocodingProperties::class.java, "_type")
                    .withSubtype(GeocodingProperties.Poi::class.java, "poi")
                    .withSubtype(GeocodingProperties.Address::class.java, "address")
                    .withSubtype(GeocodingProperties.CadastralParcel::class.java, "parcel")
            )
            .addLast(KotlinJsonAdapterFactory())
            .build()
    )

    // Logging interceptor
    @Provides
    @Singleton
    fun providesLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor { logger.info("HTTP", it.take(2000)) }
            .apply { level = HttpLoggingInterceptor.Level.BODY }

    // Generic OkHttpClient
    @Provides
    @Singleton
    fun providesGenericOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()

    /**
     * Returns the module's own moshi field, so every consumer shares that one factory. A
     * GeocodingProperties object is chosen by its label "poi", "address" or "parcel"; with no
     * default set, an unknown label makes Moshi throw. KotlinJsonAdapterFactory is added last, so
     * the polymorphic factory is asked first.
     */
    @Provides
    @Singleton
    fun providesMoshi(): MoshiConverterFactory = moshi

    // Generic Retrofit (base URL Géoplateforme).
    @Provides
    @Singleton
    fun providesGenericRetrofit(
        okHttpClient: OkHttpClient,
        moshi: MoshiConverterFactory
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(Serveurs.adresse(GEOPLATEFORME_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(moshi)
            .build()

    // Reverse geocoding
    @Provides
    @Singleton
    fun providesReverseGeocodingApiDatasource(retrofit: Retrofit): ReverseGeocodingApiDatasource =
        retrofit.create(ReverseGeocodingApiDatasource::class.java)

    /**
     * Each repository receives the proxy from the matching provider just above, so all four
     * repositories reach the API through the same client and converter.
     */
    @Provides
    @Singleton
    fun providesReverseGeocodingRepository(
        datasource: ReverseGeocodingApiDatasource
    ): ReverseGeocodingRepository = ReverseGeocodingRepository(datasource)

    // Géocodage
    @Provides
    @Singleton
    fun providesGeocodingDatasource(retrofit: Retrofit): GeocodingApiDatasource =
        retrofit.create(GeocodingApiDatasource::class.java)

    @Provides
    @Singleton
    fun providesGeocodingRepository(
        datasource: GeocodingApiDatasource
    ): GeocodingRepository = GeocodingRepository(datasource)

    // Élévation
    @Provides
    @Singleton
    fun providesIgnElevationApiDatasource(retrofit: Retrofit): IgnElevationApiDatasource =
        retrofit.create(IgnElevationApiDatasource::class.java)

    @Provides
    @Singleton
    fun providesIgnElevationRepository(
        datasource: IgnElevationApiDatasource
    ): IgnElevationRepository = IgnElevationRepository(datasource)

    // Itinéraire
    @Provides
    @Singleton
    fun providesItineraryApiDatasource(retrofit: Retrofit): ItineraryApiDatasource =
        retrofit.create(ItineraryApiDatasource::class.java)

    @Provides
    @Singleton
    fun providesItineraryRepository(
        datasource: ItineraryApiDatasource
    ): ItineraryRepository = ItineraryRepository(datasource)

    /**
     * Takes the application context rather than an activity's, which suits a singleton that
     * outlives any screen; it gets the same repository instance as every other consumer.
     */
    @Provides
    @Singleton
    fun providesNewItineraryService(
        itineraryRepository: ItineraryRepository,
        @ApplicationContext applicationContext: Context
    ): NewItineraryService = NewItineraryService(itineraryRepository, applicationContext)

    /**
     * Goes through Serveurs.adresse before becoming Retrofit's base URL; the datasources use paths
     * starting with "/", which Retrofit resolves from this host's root.
     */
    private const val GEOPLATEFORME_BASE_URL = "https://data.geopf.fr"

    @Qualifier
    @Retention(AnnotationRetention.BINARY)
    annotation class IgnMoshi

    private const val MAX_LOGGED_BODY_SIZE = 2_000
}
