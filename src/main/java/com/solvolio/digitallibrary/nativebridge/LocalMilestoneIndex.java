/*
 * Serves native milestone lookups from an on-device ResourceMilestoneIndex. The reference string
 * is parsed by the data type manager, and the index's text range for it is converted to a native
 * TextRange.
 */
package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ResourceMilestoneIndex;
import com.solvolio.digitallibrary.ResourceTextRange;

import lansavio.digitallibrarynative.resources.IMilestoneIndex;
import lansavio.digitallibrarynative.resources.TextRange;

public final class LocalMilestoneIndex implements IMilestoneIndex
{
	@Override
	public String getDatatype()
	{
		return m_dataType;
	}

	@Override
	public TextRange textRangeForDatatypeReference(String datatypeReference)
	{
		// A string that cannot be loaded as a reference yields TextRange(0, 0).
		IDataTypeReference reference = m_dataTypeManager.tryLoadReference(datatypeReference);
		if (reference == null)
			return new TextRange(0, 0);
		// A missing range also yields TextRange(0, 0), the same result as an unparsable reference.
		ResourceTextRange textRange = m_localIndex.getMilestoneTextRange(reference, false);
		if (textRange == null)
			return new TextRange(0, 0);
		else
			return new TextRange(textRange.getIndexedOffset(), textRange.getIndexedLength());
	}

	public LocalMilestoneIndex(String dataType, ResourceMilestoneIndex milestoneIndex, IDataTypeManager dataTypeManager)
	{
		this.m_dataType = dataType;
		this.m_localIndex = milestoneIndex;
		this.m_dataTypeManager = dataTypeManager;
	}

	private final String m_dataType;
	private final ResourceMilestoneIndex m_localIndex;
	private final IDataTypeManager m_dataTypeManager;
}
