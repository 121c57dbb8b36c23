/*
 * Supplies the remote config handler from the MainScreenModule singleton. create() returns the one
 * factory instance that the holder class builds on first access, and get() delegates to
 * providesRemoteConfigHandler, which throws instead of returning null when the module yields no
 * handler.
 */
package com.telvarel.mainscreen.di;

import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainScreenModule_ProvidesRemoteConfigHandlerFactory implements Factory<RemoteConfigHandler> {
  @Override
  public RemoteConfigHandler get() {
    return providesRemoteConfigHandler();
  }

  public static MainScreenModule_ProvidesRemoteConfigHandlerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfigHandler providesRemoteConfigHandler() {
    return Preconditions.checkNotNullFromProvides(MainScreenModule.INSTANCE.providesRemoteConfigHandler());
  }

  private static final class InstanceHolder {
    private static final MainScreenModule_ProvidesRemoteConfigHandlerFactory INSTANCE = new MainScreenModule_ProvidesRemoteConfigHandlerFactory();
  }
}
