/*
 * Assigns a supplied IWorkspaceManager straight to a SearchFragment's workspaceManager field,
 * which must be reachable from this package.
 */
package com.solvolio.commonlogos.search;

import com.solvolio.workspace.IWorkspaceManager;

public final class SearchFragment_MembersInjector {
  public static void injectWorkspaceManager(SearchFragment instance,
      IWorkspaceManager workspaceManager) {
    instance.workspaceManager = workspaceManager;
  }
}
