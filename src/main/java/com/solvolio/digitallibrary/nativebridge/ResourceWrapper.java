package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceMilestoneIndex;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.web.LibraryService;
import com.solvolio.utility.WorkState;

import lansavio.digitallibrarynative.resources.IMilestoneIndex;
import lansavio.digitallibrarynative.resources.IResource;
import lansavio.digitallibrarynative.resources.TextRange;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides an IResource implementation for a library Resource.
 */
public final class ResourceWrapper implements IResource
{
	/**
	 * Creates a new ResourceWrapper.
	 * @param resource The resource to wrap.
	 * @param dataTypeManager The dataTypeManager to use when wrapping local resource milestones.
	 * @param libraryCatalog The libraryCatalog to use when gathering a list of milestones in the wrapped local resource.
	 * @param service The Library Service to use when wrapping remote resource milestones.
	 **/
	public ResourceWrapper(Resource resource, IDataTypeManager dataTypeManager, ILibraryCatalog libraryCatalog, LibraryService service)
	{
		m_resource = resource;
		m_dataTypeManager = dataTypeManager;
		m_libraryCatalog = libraryCatalog;
		m_service = service;
	}

	@Override
	public Collection<IMilestoneIndex> getMilestoneIndexes()
	{
		// Return the milestone lists. Local milestones are used where available.
		ArrayList<IMilestoneIndex> indexes = new ArrayList<IMilestoneIndex>();
		// The local index is fetched once and reused for every data type below, so each type is
		// served locally or each type is served remotely, never a mix.
		ResourceMilestoneIndex localMilestoneIndex = m_resource.getLocalMilestoneIndex();

		// One index is returned per milestone data type the catalog lists; an empty list yields an
		// empty collection.
		Collection<String> milestoneDataTypes = m_libraryCatalog.getMilestoneDataTypes(m_resource.getResourceId());
		for (String dataType : milestoneDataTypes)
		{
			if (localMilestoneIndex != null)
				indexes.add(new LocalMilestoneIndex(dataType, localMilestoneIndex, m_dataTypeManager));
			else
				indexes.add(new LibApiMilestoneIndexWrapper(dataType, m_resource.getResourceId(), m_service));
		}

		return indexes;
	}

	@Override
	public String richTextInRange(TextRange textRange)
	{
		// The offsets are narrowed from the native range to int, so values beyond the int range
		// would wrap.
		ResourceTextRange range = m_resource.createTextRangeFromIndexedOffset((int)textRange.IndexedOffset, (int)textRange.IndexedLength, WorkState.NONE);
		// A range the resource cannot build is reported as an empty string rather than null.
		if (range == null)
			return "";

		return range.getRichTextContent(WorkState.NONE);
	}

	private final Resource m_resource;
	private final IDataTypeManager m_dataTypeManager;
	private final ILibraryCatalog m_libraryCatalog;
	private final LibraryService m_service;
}
