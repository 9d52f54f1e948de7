package com.solvolio.utility.json;

/**
 * The operation being performed by an operation.
 */
public enum JsonPatchOperationKind
{
	/**
	 * Order of the constants is unchanged by any code shown.
	 */
	ADD,
	REMOVE,
	REPLACE
}
