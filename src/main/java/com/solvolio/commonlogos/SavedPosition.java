/*
 * Saved reading position holding a database id, resource id and reference.
 */
package com.solvolio.commonlogos;

import com.solvolio.datatypes.IBibleReference;

public class SavedPosition extends ReferenceListItemObject
{
	public SavedPosition(long id, String resourceId, IBibleReference reference)
	{
		super(id,resourceId,reference);
	}
}
