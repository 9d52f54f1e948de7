/*
 * Chooses one reference from a list for linking panels.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;

import java.util.List;

public class ReadingPanelLinker
{
	public static IDataTypeReference getBestReferenceForPanelLinking(List<IDataTypeReference> references)
	{
		for (IDataTypeReference reference : references)
		{
			// The first Bible reference in list order wins, but the range is built from the whole
			// list. Otherwise the first non-generic reference is returned, or null if none
			// qualifies.
			if (reference instanceof IBibleReference)
				return DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(references);
			
			if (!reference.getDataType().isGeneric())
				return reference;
		}
		
		return null;
	}
}
