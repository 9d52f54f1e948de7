package com.solvolio.commonlogos.reading;

import com.solvolio.datatypes.IDataTypeReference;

/**
 * Implemented by objects that can supply one data-type reference for panel linking.
 */
public interface ICanPanelLink
{
    IDataTypeReference getBestReferenceForPanelLinking();
}
