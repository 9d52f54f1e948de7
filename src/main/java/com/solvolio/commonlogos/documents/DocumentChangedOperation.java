package com.solvolio.commonlogos.documents;

/**
 * The kind of change reported for a document; UNKNOWN is used when the operation cannot be told.
 */
public enum DocumentChangedOperation
{
	/**
	 * Specifies an unknown document operation.
	 */
	UNKNOWN,
	/**
	 * Specifies that a document has been added.
	 */
	CREATED,
	/**
	 * Specifies that a document has been updated.
	 */
	MODIFIED,
	/**
	 * Specifies that a document has been deleted
	 */
	DELETED
}
