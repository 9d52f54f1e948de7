/*
 * Hands out three DocumentKind objects, one each for clippings, passage lists and sermons.
 */
package com.solvolio.commonlogos.documents;

/**
 * Supplies the document kinds that the managed side implements.
 */
public interface IDotNetDocumentKindProvider
{
	DocumentKind getClippingsDocumentKind();

	DocumentKind getPassageListDocumentKind();

	DocumentKind getSermonDocumentKind();
}
