package com.solvolio.sync.patch;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

/**
 * Represents a JSON Patch in a sync item.
 * <p>
 * This representation can be included in any type derived from {@link JsonPatchableSyncItem}.
 * </p>
 * <p>
 * If a new value is added to this type, {@link JsonPatchableSyncItem#isEquivalentToCore} should likely be updated.
 * </p>
 */
@KeepForProguard
public final class SyncItemPatch implements HasEquivalence<SyncItemPatch>
{
	/**
	 * Gets or sets the revision number of the patched item.
	 * <p>
	 * This value can be {@code null}. If this value is {@code null}, the revision number
	 * of the sync item in which this JSON Patch is included is used instead.
	 * </p>
	 */
	@JsonProperty("rev")
	public Long revisionNumber;

	/**
	 * Gets or sets the operations in the JSON Patch.
	 */
	@JsonProperty("ops")
	public List<Object> operations;

	/**
	 * Determines whether the {@link SyncItemPatch} is equivalent to another instance.
	 * <p>
	 * If a new value is added to this type, this method should likely be updated.
	 * </p>
	 * @param other The instance to which to compare this instance.
	 * @return {@code true} if this instance is equivalent to {@code other}; {@code false} otherwise.
	 */
	@Override
	public boolean isEquivalentTo(SyncItemPatch other)
	{
		// The operation lists are compared with List.equals, so element order matters; other must
		// not be null.
		return  Objects.equal(this.revisionNumber, other.revisionNumber) &&
				Objects.equal(this.operations, other.operations);
	}
}
