package com.solvolio.commonlogos.documents;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.datatypes.IDataTypeReference;

import java.util.List;

/**
 * Base implementation of <code>Document</code>.
 */
public abstract class DocumentBase implements Document
{
	private boolean m_loading;
	private boolean m_modified;

	protected IDocumentInfo m_documentInfo;
	protected String m_title;

	private final List<IDataTypeReference> m_references;

	/**
	 * Initializes a new instance of the <see cref="DocumentBase"/> class.
	 *
	 * @param documentInfo Information about the document. Cannot be <code>null</code>.
	 */
	public DocumentBase(IDocumentInfo documentInfo)
	{
		m_documentInfo = documentInfo;
		m_title = documentInfo.getTitle();
		m_references = Lists.newArrayList();
	}

	/**
	 * Gets information about the document.
	 */
	@Override
	public IDocumentInfo getDocumentInfo()
	{
		return m_documentInfo;
	}

	/**
	 * Gets the title of the document.
	 */
	@Override
	public String getTitle()
	{
		return m_title;
	}
	/**
	 * Gets any references associated with the document.
	 */
	@Override
	public List<IDataTypeReference> getReferences()
	{
		return m_references;
	}

	@Override
	public void setTitle(String value)
	{
		m_title = value;
		setModified();
	}
	@Override
	public void saveDocument()
	{
		CommonLogosServices.getDocumentManager().saveDocument(this);
		// Modified is cleared only after the manager's save returns; if that save throws, it stays
		// set.
		m_modified = false;
	}

	public void internalLoad()
	{
		// The loading flag stays set until loadCore returns; if loadCore throws, it stays set and
		// later edits are not recorded.
		m_loading = true;
		m_title = m_documentInfo.getTitle();
		setReferences(m_documentInfo.getReferences());
		loadCore();
		m_loading = false;
	}

	public void internalSave()
	{
		saveCore();
	}

	public void internalSetDocumentInfo(IDocumentInfo value)
	{
		if (value == null)
		{
			return;
		}

		m_documentInfo = value;

		// If the title of the document info changed, update our title to match.
		if (!m_title.equals(value.getTitle()))
		{
			m_title = value.getTitle();
		}
	}

	private void setReferences(List<IDataTypeReference> references)
	{
		// The list is replaced in place because the field is final and is the same list
		// getReferences returns.
		m_references.clear();
		if (references != null)
		{
			m_references.addAll(references);
		}
		setModified();
	}

	private void setModified()
	{
		// Changes made while loading do not mark the document modified, so loading alone never
		// makes it dirty.
		if (!m_loading)
		{
			m_modified = true;
		}
	}

	/**
	 * Loads the document's content. The derived class is responsible for loading all document-specific
	 * settings, if applicable.
	 */
	protected abstract void loadCore();

	/**
	 * Saves the document's content. The derived class is responsible for saving all document-specific
	 * settings, if applicable.
	 */
	protected abstract void saveCore();
}
