/*
 * Supplies the list of sync client components to initialize.
 */
package com.solvolio.sync.client;

import java.util.List;

public interface ISyncClientComponentsProvider 
{
    List<SyncClientComponents> initializeSyncClientComponents();
}
