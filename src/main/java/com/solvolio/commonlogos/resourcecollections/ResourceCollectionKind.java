/*
 * Lists the kinds of resource collection. Only RATING and TAG map to a localized search field
 * name, and asking any other kind throws IllegalArgumentException.
 */
package com.solvolio.commonlogos.resourcecollections;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.ApplicationUtility;

public enum ResourceCollectionKind
{
    CUSTOM,
    RATING,
    SERIES,
    TAG,
    SYSTEM; // titles are not prefixed with a search field name

    public String toSearchFieldName()
    {
        switch (this)
        {
        case RATING:
            return ApplicationUtility.getApplicationContext().getString( R.string.my_rating );
        case TAG:
            return ApplicationUtility.getApplicationContext().getString( R.string.my_tag );
        default:
            // CUSTOM, SERIES and SYSTEM end up here; ResourceCollectionInfo checks
            // hasSearchFieldName before calling.
            throw new IllegalArgumentException( "Conversion to search field is not supported for ResourceKind " + this.name() );
        }
    }
}
