package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.resourcedownload.ResourceDownloadManager;

public final class SyncedResourceDownloadUtility {
	
	/**
	 * Begins a user-initiated download of a resource, registering it with the resource sync manager as manually downloaded.
	 */
	public static void startUserDownload( String resourceId ) {
		// The resource is registered with the sync manager before the download starts.
		ResourceSyncManager.getInstance().createForManuallyDownloadedResource( resourceId );		
		ResourceDownloadManager.getInstance().startDownloadingResource( resourceId, DownloadReason.USER );
	}
}
