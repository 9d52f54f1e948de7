/*
 * Holds no members; the private constructor blocks instantiation.
 */
package com.solvolio.commonlogos;

public final class DestinationNotesDocumentKindUtility
{
	private DestinationNotesDocumentKindUtility() { }
}
