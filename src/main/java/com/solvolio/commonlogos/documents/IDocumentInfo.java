/*
 * Exposes a document's metadata, ownership and deletion flag; getDocument is the only member that
 * reaches the content.
 */
package com.solvolio.commonlogos.documents;

import com.solvolio.datatypes.IDataTypeReference;

import java.util.Date;
import java.util.List;

/**
 * Information about a document, without its content.
 */
public interface IDocumentInfo
{
	DocumentKind getDocumentKind();

	String getDocumentId();

	String getTitle();

	List<IDataTypeReference> getReferences();

	Date getLastAccessed();

	boolean isDeleted();

	String getOwnerId();

	String getGroupId();

	/**
	 * Loads the document; null when it is deleted or missing.
	 */
	Document getDocument();
}
