/*
 * Builds LoginRepository from an application Context, a RemoteConfigHandler and a
 * LoginApiDatasource. get() resolves the three in parameter order and passes them to
 * WhymprApi.INSTANCE.providesLoginRepository. The datasource argument is whatever the graph binds
 * for LoginApiDatasource.
 */
package com.telvarel.common.data;

import android.content.Context;

import com.telvarel.connection.login.data.LoginApiDatasource;
import com.telvarel.connection.login.data.LoginRepository;
import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WhymprApi_ProvidesLoginRepositoryFactory implements Factory<LoginRepository> {
  /**
   * Only the Context bound in the graph reaches the module; this factory does not pick or check
   * which Context it is.
   */
  private final Provider<Context> applicationContextProvider;

  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  private final Provider<LoginApiDatasource> loginApiDatasourceProvider;

  public WhymprApi_ProvidesLoginRepositoryFactory(Provider<Context> applicationContextProvider,
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<LoginApiDatasource> loginApiDatasourceProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
    this.loginApiDatasourceProvider = loginApiDatasourceProvider;
  }

  @Override
  public LoginRepository get() {
    // Order of resolution is context, remote config, then datasource. A throwing provider stops
    // the chain before the module is called.
    return providesLoginRepository(applicationContextProvider.get(), remoteConfigHandlerProvider.get(), loginApiDatasourceProvider.get());
  }

  public static WhymprApi_ProvidesLoginRepositoryFactory create(
      Provider<Context> applicationContextProvider,
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<LoginApiDatasource> loginApiDatasourceProvider) {
    return new WhymprApi_ProvidesLoginRepositoryFactory(applicationContextProvider, remoteConfigHandlerProvider, loginApiDatasourceProvider);
  }

  public static LoginRepository providesLoginRepository(Context applicationContext,
      RemoteConfigHandler remoteConfigHandler, LoginApiDatasource loginApiDatasource) {
    // checkNotNullFromProvides turns a null repository into a NullPointerException at construction
    // time.
    return Preconditions.<LoginRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesLoginRepository(applicationContext, remoteConfigHandler, loginApiDatasource));
  }
}
