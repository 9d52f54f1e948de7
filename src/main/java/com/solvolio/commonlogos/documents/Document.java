package com.solvolio.commonlogos.documents;

import com.solvolio.datatypes.IDataTypeReference;

import java.util.List;

/**
 * Represents any document the user can retrieve and work with.
 */
public interface Document
{
	/**
	 * Gets the title of the document.
	 */
	public String getTitle();

	/**
	 * Sets the title of the document.
	 * @param value The title of the document. Cannot be <code>null</code>.
	 */
	public void setTitle(String value);

	/**
	 * Gets any references associated with the document,
	 */
	public List<IDataTypeReference> getReferences();

	/**
	 * Gets general information about the document.
	 */
	public IDocumentInfo getDocumentInfo();

	/**
	 * Saves the document.
	 */
	public void saveDocument();

}
