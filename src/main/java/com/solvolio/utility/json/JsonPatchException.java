package com.solvolio.utility.json;

/**
 * An exception to be thrown when a JSON document is unable to be patched.
 */
public class JsonPatchException extends RuntimeException
{
	/**
	 * Fixed serialization version for this exception type.
	 */
	private static final long serialVersionUID = 6074600782978201630L;

	/**
	 * Unchecked, so patch failures propagate without throws clauses.
	 */
	public JsonPatchException(String message)
	{
		super(message);
	}
}
