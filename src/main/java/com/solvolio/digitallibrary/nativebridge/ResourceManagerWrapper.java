/*
 * Opens resources for native code. The id goes through IOpenResourceHelper, and the opened
 * Resource is wrapped in a ResourceWrapper that shares this object's data type manager, catalog
 * and web service.
 */
package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IOpenResourceHelper;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.web.LibraryService;

import lansavio.digitallibrarynative.IResourceManager;
import lansavio.digitallibrarynative.resources.IResource;

public final class ResourceManagerWrapper implements IResourceManager
{
	@Override
	public IResource open(String resourceId)
	{
		Resource backingResource;
		// A null or empty id returns null without calling the helper.
		if (resourceId == null || resourceId.length() == 0)
			backingResource = null;
		else
			backingResource = this.m_openResourceHelper.openResource(resourceId);
		// A failed open also returns null. Each successful call builds a new wrapper.
		if (backingResource == null)
			return null;
		else
			return new ResourceWrapper(backingResource, this.m_dataTypeManager, this.m_libraryCatalog, this.m_service);
	}

	public ResourceManagerWrapper(IOpenResourceHelper helper, IDataTypeManager dataTypeManager, ILibraryCatalog libraryCatalog, LibraryService service)
	{
		this.m_openResourceHelper = helper;
		this.m_dataTypeManager = dataTypeManager;
		this.m_libraryCatalog = libraryCatalog;
		this.m_service = service;
	}

	private final IOpenResourceHelper m_openResourceHelper;
	private final IDataTypeManager m_dataTypeManager;
	private final ILibraryCatalog m_libraryCatalog;
	private final LibraryService m_service;
}
