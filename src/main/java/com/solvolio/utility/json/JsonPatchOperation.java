/*
 * Holds one JSON patch step as a kind, a target pointer and a value, which JsonPatch.applyTo reads
 * directly. The constructor requires a value for add and replace and forbids one for remove. The
 * factory turns a map keyed by remove, add or replace into the matching kind.
 */
package com.solvolio.utility.json;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * A single operation of a JSON patch.
 */
public class JsonPatchOperation
{
	public final JsonPatchOperationKind kind;
	public final JsonPointer pointer;
	public final Object value;

	public JsonPatchOperation(JsonPatchOperationKind kind, JsonPointer pointer, Object value)
	{
		if (pointer == null)
		{
			throw new IllegalArgumentException("Pointer cannot be null");
		}
		// A null kind throws NullPointerException from the switch before reaching default.
		switch (kind)
		{
			case ADD:
			case REPLACE:
				if (value == null)
				{
					throw new IllegalArgumentException("Value must not be null for Add or Replace.");
				}
				break;
			case REMOVE:
				if (value != null)
				{
					throw new IllegalArgumentException("Value must be null for Remove.");
				}
				break;
			default:
				throw new IllegalArgumentException("kind");
		}

		this.kind = kind;
		this.pointer = pointer;
		this.value = value;
	}

	public static JsonPatchOperation createFromJsonRepresentation(Object obj)
	{
		// Already-built operations pass through unchanged, so a representation list may mix maps
		// and instances.
		if (obj instanceof JsonPatchOperation)
		{
			return (JsonPatchOperation)obj;
		}
		if (!(obj instanceof Map))
		{
			throw new IllegalArgumentException("Representation must be a Map");
		}

		Map<String, Object> representation = (Map<String, Object>)obj;
		Object value = representation.get("value");
		String remove = (String)representation.get("remove");
		// Remove is tried first, and only when no value is given. A map with both remove and a
		// value falls through, e.g. {remove:"/a", add:"/b", value:1} becomes an ADD of /b.
		if (remove != null && value == null)
		{
			return new JsonPatchOperation(JsonPatchOperationKind.REMOVE,
					JsonPointer.parse(remove),
					value);
		}

		String add = (String)representation.get("add");
		if (add != null && value != null)
		{
			return new JsonPatchOperation(JsonPatchOperationKind.ADD,
					JsonPointer.parse(add),
					value);
		}

		String replace = (String)representation.get("replace");
		if (replace != null && value != null)
		{
			return new JsonPatchOperation(JsonPatchOperationKind.REPLACE,
					JsonPointer.parse(replace),
					value);
		}

		// InvalidParameterException extends IllegalArgumentException, so catching the latter
		// covers every failure here.
		throw new InvalidParameterException("Argument does not represent a valid patch operation.");
	}
}
