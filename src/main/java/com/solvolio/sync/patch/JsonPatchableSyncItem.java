package com.solvolio.sync.patch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItem;
import com.solvolio.utility.Equivalence;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.json.JsonPatch;

import java.util.Map;

/**
 * Abstract base class for implementing {@linkplain PatchableSyncItem patchable} sync items using JSON Patch.
 * 
 * @param <TSyncItem> The type of sync item created when a patch is applied.
 */
@KeepForProguard
public abstract class JsonPatchableSyncItem<TSyncItem extends JsonPatchableSyncItem<TSyncItem>> extends SyncItem implements PatchableSyncItem
{
	/**
	 * Gets the JSON Patch used to create the described item.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)	// Skip null patches.
	@JsonProperty
	public SyncItemPatch getPatch()
	{
		return m_patch;
	}
	public void setPatch(SyncItemPatch value)
	{
		m_patch = value;
	}
	private SyncItemPatch m_patch;

	/**
	 * Gets a value used to verify a JSON Patch.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)	// Skip null checks.
	public String getPatchCheck()
	{
		return m_patchCheck;
	}
	public void setPatchCheck(String value)
	{
		m_patchCheck = value;
	}
	private String m_patchCheck;

	/**
	 * Gets a value indicating whether the instance represents a JSON Patch.
	 * @return <code>true</code> if <code>this</code> should be treated as a patch; <code>false</code> if it should be treated as a complete item.
	 */
	@Override
	@JsonIgnore
	public boolean isPatch()
	{
		// A non-null patch marks this as a patch, even when no patch check is set.
		return (m_patch != null);
	}

	/**
	 * Gets the revision number that a patched item will have.
	 * @return The revision number for the patched item.
	 */
	@Override
	@JsonIgnore
	public Long getPatchedRevisionNumber()
	{
		SyncItemPatch patch = m_patch;
		if (patch == null)
			return null;

		Long revisionNumber = patch.revisionNumber;
		// A patch without its own revision number inherits the revision of the item that carries
		// it.
		return (revisionNumber != null) ? revisionNumber : getRevisionNumber();
	}

	/**
	 * Gets a value indicating whether a new patch should be generated.
	 * @return <code>true</code> to automatically create a patch; <code>false</code> to submit the complete item.
	 */
	@Override
	public boolean shouldCreatePatch()
	{
		return false;
	}

	/**
	 * Creates a sync item by applying the JSON Patch in <code>this</code> to the specified item.
	 * @param item Original item that was patched.
	 * @return The patched item.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public SyncItem applyPatchTo(SyncItem item)
	{
		// The target must be a complete item of the same runtime type, never itself a patch.
		if (item == null)
			throw new IllegalArgumentException("item must not be null");

		SyncItemPatch patch = m_patch;
		if (patch == null)
			throw new IllegalStateException("This item is not a patch.");
		// Checked against this runtime class, so a subclass instance also passes and is
		// deserialized back as this class.
		if (!getClass().isInstance(item))
			throw new IllegalArgumentException("The item is the wrong type.");

		TSyncItem original = (TSyncItem) item;
		if (((JsonPatchableSyncItem<TSyncItem>) original).m_patch != null)
			throw new IllegalStateException("A patch cannot be applied to a patch.");

		// Parsed before the original is converted, so malformed operations fail without any map
		// being built.
		JsonPatch jsonPatch = JsonPatch.createFromJsonRepresentation(patch.operations);

		// Get the original item as a map so it can be patched.
		Map<String, Object> patchable = (Map<String, Object>) JsonUtility.convertValue(original, Object.class);
		// The SyncItem bookkeeping keys are stripped before patching and before the check is
		// computed, so neither sees them.
		prepareForPatching(patchable);

		// Apply the JSON Patch.
		jsonPatch.applyTo(patchable);

		// The check is verified on the patched map before deserializing, so a mismatch throws
		// before any result object exists.
		verifyPatchCheck(original, patchable);

		// Create a new item by deserializing the patchable map.
		TSyncItem result = (TSyncItem) JsonUtility.convertValue(patchable, getClass());

		// The identity, deletion flag, revision and date come from this patch item, not from the
		// original, because they were removed from the map.
		result.setId(m_id);
		result.setIsDeleted(m_del);
		result.setRevisionNumber(m_rev);
		result.setModifiedDate(m_mod);

		return result;
	}

	/**
	 * Creates a JSON Patch to change a specified item into <code>this</code>. Not implemented.
	 * @param item Original item.
	 * @return Never returns; always throws.
	 */
	@Override
	public SyncItem createPatchFrom(SyncItem item)
	{
		// Callers must not rely on shouldCreatePatch, which returns false here, being overridden
		// without also overriding this.
		throw new RuntimeException("Not implemented!");
	}

	/**
	 * Creates a value used to verify a JSON patch. The value is an eight-digit hexadecimal value.
	 * @param patchable A {@link Map} representation of a {@linkplain JsonPatchableSyncItem patchable sync item}.
	 * @return A value that identifies a JSON patch.
	 */
	public static String createPatchCheck(Map<String, ?> patchable)
	{
		// Formats the persistent hash as eight uppercase hex digits, zero padded; for example 0x1F
		// becomes "0000001F".
		return String.format("%1$08X", JsonUtility.getPersistentHashCode(patchable));
	}

	/**
	 * Determines if <code>this</code> and the specified sync item are obviously equal.
	 * @param item The sync item to compare to <code>this</code>.
	 * @return <code>true</code> if the items are obviously equal; <code>false</code> if they might or might not be equal.
	 * @see #isEquivalentTo
	 */
	@Override
	protected boolean isEquivalentToCore(SyncItem item)
	{
		if (!getClass().isInstance(item))
			return false;

		// Only the patch and its check are compared; the patched content itself is not compared
		// here.
		JsonPatchableSyncItem<TSyncItem> other = (JsonPatchableSyncItem<TSyncItem>) item;

		// Check that the patches are equivalent, but do not perform more expensive comparisons.
		return Equivalence.areEquivalent(m_patch, other.m_patch) && Objects.equal(m_patchCheck, other.m_patchCheck);
	}

	/**
	 * Verifies the patch check against the map created from patching the item.
	 * @param patchableItem The item to patch.
	 * @param patched <code>patchableItem</code> after it was patched as a map.
	 * @throws SyncItemPatchException The patch check was not correct.
	 */
	protected void verifyPatchCheck(JsonPatchableSyncItem<TSyncItem> patchableItem, Map<String, ?> patched)
	{
		String expectedPatchCheck = m_patchCheck;
		// Without a check value nothing is verified and any patched result is accepted.
		if (expectedPatchCheck != null)
		{
			String actualPatchCheck = createPatchCheck(patched);
			if (!expectedPatchCheck.equals(actualPatchCheck))
				throw new SyncItemPatchException(String.format("The patch check is incorrect. Expected '%s' but was '%s'", expectedPatchCheck, actualPatchCheck), patchableItem, this);
		}
	}

	/**
	 * Modifies a map representation of a sync item so that it can be used to deserialize a sync item.
	 * @param patchable A map representation of a sync item.
	 */
	private static void prepareForPatching(/* ref */ Map<String, ?> patchable)
	{
		// Remove the top-level SyncItem properties; the patched item takes them from the patch itself.
		patchable.remove("id");
		// These keys must match the JSON property names used by SyncItem, or the patched map keeps
		// stale values.
		patchable.remove("del");
		patchable.remove("rev");
		patchable.remove("mod");
	}
}
