/*
 * Answers native milestone lookups for one resource and data type by querying the library web
 * service. Each lookup sends a single reference and reads the first position, first reference and
 * first text range of the reply.
 */
package com.solvolio.digitallibrary.nativebridge;

import com.google.common.collect.Iterables;
import com.solvolio.digitallibrary.web.LibraryService;

import lansavio.digitallibrarynative.resources.IMilestoneIndex;
import lansavio.digitallibrarynative.resources.TextRange;

import java.util.Arrays;
import java.util.List;

public final class LibApiMilestoneIndexWrapper implements IMilestoneIndex
{
	LibApiMilestoneIndexWrapper(String dataType, String resourceId, LibraryService service)
	{
		this.m_datatype = dataType;
		this.m_resourceId = resourceId;
		this.m_service = service;
	}

	@Override
	public String getDatatype() {
		return m_datatype;
	}

	@Override
	public TextRange textRangeForDatatypeReference(String datatypeReference) 
	{
		// Only one reference is sent, so only the first entry at each level of the reply is read.
		final List<String> inputs = Arrays.asList(new String[] { datatypeReference });
		final LibraryService.LibApiResourcePositionActionResult result = m_service.findPositionsForDatatypeReferences(inputs, m_resourceId);
		// A null result, a non-empty error, or an empty level all yield TextRange(0, 0). Callers
		// see the same empty range for failure as for not found.
		if (result == null || (result.error != null && !result.error.isEmpty()))
			return new TextRange(0, 0);

		final LibraryService.LibApiResourcePositionInformation first = Iterables.getFirst(result.positions, null);
		if (first == null)
			return new TextRange(0, 0);

		final LibraryService.LibApiResourcePositionDataTypeReference firstReference = Iterables.getFirst(first.references, null);
		if (firstReference == null)
			return new TextRange(0, 0);

		final LibraryService.LibApiResourcePositionTextRange firstRange = Iterables.getFirst(firstReference.textRanges, null);
		if (firstRange == null)
			return new TextRange(0, 0);
		return new TextRange(firstRange.indexedOffset, firstRange.indexedLength);
	}

	private final String m_datatype;
	private final String m_resourceId;
	private final LibraryService m_service;
}
