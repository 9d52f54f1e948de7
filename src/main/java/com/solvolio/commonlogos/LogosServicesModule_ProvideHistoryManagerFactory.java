/*
 * Supplies HistoryManager through javax.inject Provider by delegating each get() to the module's
 * provideHistoryManager, which rejects a null result through Dagger's checkNotNullFromProvides.
 */
package com.solvolio.commonlogos;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LogosServicesModule_ProvideHistoryManagerFactory implements Provider<HistoryManager> {
  private final LogosServicesModule module;

  public LogosServicesModule_ProvideHistoryManagerFactory(LogosServicesModule module) {
    this.module = module;
  }

  @Override
  public HistoryManager get() {
    return provideHistoryManager(module);
  }

  public static HistoryManager provideHistoryManager(LogosServicesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideHistoryManager());
  }
}
