/*
 * A history-specific reference list item that passes its id, resource id and Bible reference
 * unchanged to ReferenceListItemObject.
 */
package com.solvolio.commonlogos;

import com.solvolio.datatypes.IBibleReference;

/**
 * Reference content item.
 */
public class HistoryReferenceItem extends ReferenceListItemObject
{
    public HistoryReferenceItem(long id, String resourceId, IBibleReference reference)
    {
        super(id, resourceId, reference);
    }
}
