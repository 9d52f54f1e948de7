/*
 * A feature location given by a data-type reference, held in a public final field set once by the
 * constructor.
 */
package com.solvolio.commonlogos;

import com.solvolio.datatypes.IDataTypeReference;

public final class ReferenceFeatureLocation extends FeatureLocation
{
    public final IDataTypeReference reference;

    public ReferenceFeatureLocation(IDataTypeReference reference)
    {
        this.reference = reference;
    }
}
