package com.solvolio.utility.json;

import com.google.common.collect.Lists;
import com.solvolio.utility.IntegerUtility;

import java.util.List;
import java.util.Map;

/**
 * Represents a JSON document patch.
 */
public final class JsonPatch
{
	private final List<JsonPatchOperation> m_operations;

	/**
	 * Null when the patch carries no measurement of the bytes saved.
	 */
	private final Integer m_byteCountSaved;

	/**
	 * Gets the byte count saved if it is stored in the representation.
	 * @return The byte count saved, or null if it is not stored in the representation.
	 */
	public Integer getByteCountSaved()
	{
		return m_byteCountSaved;
	}
	
	/**
	 * Constructs a patch from the provided operations. The byte count saved is not stored.
	 * @param operations The operations to run when patching.
	 */
	public JsonPatch(List<JsonPatchOperation> operations)
	{
		this(operations, null);
	}

	/**
	 * Constructs a patch from the provided operations and the optional byte count saved.
	 * @param operations The operations to run when patching.
	 * @param byteCountSaved The byte count saved using this patch, or null if there is no measurement of it.
	 */
	public JsonPatch(List<JsonPatchOperation> operations, Integer byteCountSaved)
	{
		// Keeps the given list as is; later changes to it alter this patch.
		m_operations = operations;
		m_byteCountSaved = byteCountSaved;
	}

	/**
	 * Executes the patch to change a JSON object from one representation to another.
	 *
	 * @param patchable An in-memory JSON object represented by lists, maps, and/or strings.
	 */
	public void applyTo(Map<String, Object> patchable)
	{
		// Operations apply in order and change patchable in place, so an exception partway leaves
		// earlier operations applied.
		for (JsonPatchOperation op : m_operations)
		{
			// An empty pointer means the root, which may only be replaced; its value must be a Map
			// or the cast fails.
			if (op.pointer.names.isEmpty())
			{
				if (op.kind != JsonPatchOperationKind.REPLACE)
				{
					throw new JsonPatchException("The root can only be replaced.");
				}
				patchable.clear();
				patchable.putAll((Map<String, Object>)op.value);
				continue;
			}

			// REPLACE sets both flags, so it runs as a remove followed by an add at the same name.
			boolean add = op.kind == JsonPatchOperationKind.ADD
					|| op.kind == JsonPatchOperationKind.REPLACE;
			boolean remove = op.kind == JsonPatchOperationKind.REMOVE
					|| op.kind == JsonPatchOperationKind.REPLACE;

			JsonPointer parentPointer = op.pointer.getParent();
			// A missing parent evaluates to null and falls through to the error branch below.
			Object parent = parentPointer.evaluate(patchable);
			String name = op.pointer.getLastName();

			if (parent instanceof Map)
			{
				Map<String, Object> obj = (Map<String, Object>)parent;
				if (remove)
				{
					obj.remove(name);
				}
				if (add)
				{
					// Adding over an existing key is an error; replace avoids it because the
					// remove runs first.
					if (obj.containsKey(name))
					{
						throw new JsonPatchException(String.format("%s could not be added to %s.", name, parentPointer));
					}
					obj.put(name, op.value);
				}
			}
			else if (parent instanceof List)
			{
				List<Object> array = (List<Object>)parent;
				Integer index = IntegerUtility.tryDecode(name);
				if (index == null || index < 0)
				{
					throw new JsonPatchException(String.format("%s is not a valid array index", name));
				}
				if (remove)
				{
					// Remove needs an existing element, while add below may also use index equal
					// to size to append.
					if (index >= array.size())
					{
						throw new JsonPatchException(String.format("%s was not found on %s", index, parentPointer));
					}
					array.remove((int)index);
				}
				if (add)
				{
					if (index < 0 || index > array.size())
					{
						throw new JsonPatchException(String.format("%s was not found on %s", index, parentPointer));
					}
					array.add((int)index, op.value);
				}
			}
			else
			{
				throw new JsonPatchException(String.format("Patch can only apply to an object or an array. Parent of pointer %s refers to a %s.",
						op.pointer,
						parent != null ? parent.getClass().getName() : "nothing"));
			}
		}
	}

	/**
	 * Creates a patch from the JSON representation that is composed of lists, maps, and strings.
	 * @param representation The patch representation.
	 * @return The patch.
	 */
	public static JsonPatch createFromJsonRepresentation(List<Object> representation)
	{
		List<JsonPatchOperation> operations = Lists.newArrayList();
		// Each element may already be an operation or a Map representation.
		for (Object op : representation)
		{
			operations.add(JsonPatchOperation.createFromJsonRepresentation(op));
		}
		return new JsonPatch(operations);
	}
}
