/*
 * Sync record for the mobile resources service, whose equivalence check compares ids only.
 */
package com.solvolio.digitallibrary.mobileresources;

import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncItemException;

public class MobileResourcesSyncItem extends SyncItem
{
	public static final String SERVICE_NAME = "MobileResources";

	@Override
	protected void validateCore() throws SyncItemException
	{
	}

	@Override
	protected boolean isEquivalentToCore(SyncItem otherSyncItem)
	{
		// False for null; otherwise only the ids are compared and other state is ignored.
		return otherSyncItem != null &&
				getId().equals(otherSyncItem.getId());
	}

	@Override
	protected SyncItem cloneCore()
	{
		return null;
	}
}
