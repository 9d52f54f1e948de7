package com.solvolio.commonlogos.documents;

/**
Creates documents of a specific document kind.
*/
public interface DocumentKindManager
{
	/**
	 * Creates a document for the given document info.
	 */
	public Document createDocument(IDocumentInfo info);
}
