/*
 * Adapts KeyLinkManager to the native IKeyLinkManager interface. A data type name is resolved
 * through the data type manager, and the backing manager's preferred resources for that type are
 * fetched. Each one is copied into a PrioritizedResource carrying milestone priority, resource id
 * and the user-prioritized flag.
 */
package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.datatypes.IDataType;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.ResourcePrioritiesAndIdentifier;

import lansavio.digitallibrarynative.IKeyLinkManager;
import lansavio.digitallibrarynative.PrioritizedResource;

import java.util.Collection;

public final class KeyLinkManagerWrapper implements IKeyLinkManager
{
	@Override
	public final PrioritizedResource[] prioritizedResourcesForDatatype(String dataType)
	{
		IDataType dtp = this.m_dataTypeManager.getDataType(dataType);
		// An unknown data type name yields an empty array, not null.
		if (dtp == null)
			return new PrioritizedResource[] {};
		Collection<ResourcePrioritiesAndIdentifier> priorities = this.m_backingManager.getPreferredResourcesForDataType(dtp);
		// Sized from the collection, and filled in its iteration order.
		PrioritizedResource[] result = new PrioritizedResource[priorities.size()];
		int i = 0;
		for (ResourcePrioritiesAndIdentifier priority : priorities)
		{
			result[i] = new PrioritizedResource(priority.getMilestonePriority(), priority.getResourceId(), priority.getIsUserPrioritized());
			++i;
		}
		return result;
	}

	public KeyLinkManagerWrapper(KeyLinkManager backer, IDataTypeManager dataTypeManager)
	{
		this.m_backingManager = backer;
		this.m_dataTypeManager = dataTypeManager;
	}

	private final KeyLinkManager m_backingManager;
	private final IDataTypeManager m_dataTypeManager;
}
