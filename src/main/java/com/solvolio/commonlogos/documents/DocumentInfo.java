package com.solvolio.commonlogos.documents;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;

import java.util.Date;
import java.util.List;

/**
 * Contains information about a document.
 */
public final class DocumentInfo implements IDocumentInfo
{
	private final DocumentKind m_documentKind;
	private final DocumentManager m_documentManager;
	private final String m_documentId;
	private final String m_title;
	private final String m_importId;
	private final List<IDataTypeReference> m_references;
	private final Date m_lastAccessed;
	private final boolean m_deleted;
	private final String m_ownerId;

	private String m_groupId;
	private boolean m_askedForGroupId;

	/**
	 * Returns the unique portion of a document id: the id without the "Document:" prefix
	 * and without everything up to and including the first remaining ':'.
	 */
	public static String getUniquePortionOfDocumentId(String id)
	{
		// Every "Document:" is removed, not only a leading one. For example, "Document:Note:abc"
		// becomes "Note:abc", then "abc".
		String documentId = id.replace("Document:", "");

		int idx = documentId.indexOf(':');
		// A ':' that is the last character is kept, so "x:" is returned unchanged.
		if (idx != -1 && documentId.length() > idx + 1)
		{
			documentId = documentId.substring(idx + 1); // + 1 to strip ':'
		}

		return documentId;
	}

	DocumentInfo(DocumentManager documentManager,
		DocumentKind documentKind,
		String documentId,
		String title,
		String importId,
		List<IDataTypeReference> references,
		Date lastAccessed,
		boolean deleted,
		String ownerId,
		String groupId)
	{
		m_documentManager = documentManager;
		m_documentKind = documentKind;
		m_documentId = documentId;
		m_title = title;
		m_importId = importId;
		m_references = references;
		m_lastAccessed = lastAccessed;
		m_deleted = deleted;
		m_ownerId = ownerId;
		m_groupId = groupId;
	}

	/** Gets the document kind. */
	@Override
	public DocumentKind getDocumentKind()
	{
		return m_documentKind;
	}

	/** Gets the document id. */
	@Override
	public String getDocumentId()
	{
		return m_documentId;
	}

	/** Gets the document title. */
	@Override
	public String getTitle()
	{
		return m_title;
	}

	/** Gets the document's references. */
	@Override
	public List<IDataTypeReference> getReferences()
	{
		return m_references;
	}

	/** Gets date the document was last accessed. */
	@Override
	public Date getLastAccessed()
	{
		return m_lastAccessed;
	}

	/** Gets a value indicating if the document has been deleted. */
	public boolean isDeleted()
	{
		return m_deleted;
	}

	@Override
	public String getOwnerId()
	{
		return m_ownerId;
	}

	@Override
	public String getGroupId()
	{
		// The flag stops repeated lookups when the manager returns null; it does not reset.
		if (m_groupId == null && m_askedForGroupId == false)
		{
			// Only look the group up once; only reading plans have a group lookup.
			m_askedForGroupId = true;
			if (m_documentKind.equals(ReadingPlanDocument.getDocumentKind()))
			{
				m_groupId = CommonLogosServices.getReadingPlanManager().getGroupId(m_documentId);
			}
		}
		return m_groupId;
	}

	/** Gets the document. */
	@Override
	public DocumentBase getDocument()
	{
		// This reloads the info by id from the document manager rather than using this instance,
		// so a deleted or missing document yields null.
		final DocumentInfo documentInfo = (DocumentInfo)CommonLogosServices.getDocumentManager().getDocumentInfo(m_documentId);
		if (documentInfo != null && !documentInfo.isDeleted())
		{
			final DocumentKindManager documentKindManager = documentInfo.getDocumentKind().getDocumentKindManager();
			if (documentKindManager != null)
			{
				final DocumentBase result = (DocumentBase)documentKindManager.createDocument(documentInfo);
				((DocumentManager)CommonLogosServices.getDocumentManager()).loadDocument(result);
				return result;
			}
		}

		return null;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append('<');
		sb.append(DocumentInfo.class.toString());
		sb.append("; id:");
		sb.append(m_documentId);
		sb.append("; title:\"");
		sb.append(m_title);
		sb.append("\">");
		return sb.toString();
	}
}
