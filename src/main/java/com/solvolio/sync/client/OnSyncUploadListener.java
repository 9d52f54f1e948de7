/*
 * Callback told of an upload request, with the client and new revision.
 */
package com.solvolio.sync.client;

public interface OnSyncUploadListener
{
    public void syncUploadRequested(SyncClient client, Long newRevisionNumber);
}
