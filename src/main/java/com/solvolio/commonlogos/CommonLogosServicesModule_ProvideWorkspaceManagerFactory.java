/*
 * Supplies IWorkspaceManager as a javax.inject Provider by asking the module's INSTANCE, and
 * rejects a null result through Dagger's checkNotNullFromProvides.
 */
package com.solvolio.commonlogos;

import com.solvolio.workspace.IWorkspaceManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonLogosServicesModule_ProvideWorkspaceManagerFactory implements Provider<IWorkspaceManager> {
  @Override
  public IWorkspaceManager get() {
    return provideWorkspaceManager();
  }

  public static IWorkspaceManager provideWorkspaceManager() {
    return Preconditions.checkNotNullFromProvides(CommonLogosServicesModule.INSTANCE.provideWorkspaceManager());
  }
}
