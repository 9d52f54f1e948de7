/*
 * Holds a sync conflict for one item: the submitted item ID, a recommended resolution that
 * defaults to merging, and up to four versions of the item (original, conflicting, submitted,
 * recommended), each written to JSON under a short property name and left out when null. Cast
 * re-types the conflict for another item type, and ToMergeTriple orders the versions for a
 * three-way merge by modified date.
 */
package com.solvolio.sync;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.MergeTriple;

/**
 * Provides details of a sync conflict.
 */
@KeepForProguard
public class SyncConflict<TSyncItem extends SyncItem> {

	private String privateSubmittedItemId;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("id")
	public final String getSubmittedItemId() {
		return privateSubmittedItemId;
	}
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("id")
	public final void setSubmittedItemId(String value) {
		privateSubmittedItemId = value;
	}

	/**
	 * Looking up the ordinal in values() yields MergeItems itself, and the recommendation keeps it
	 * until a setter or JSON replaces it.
	 */
	private SyncConflictResolution privateRecommendation = SyncConflictResolution.values()[SyncConflictResolution.MergeItems.ordinal()];
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("do")
	public final SyncConflictResolution getRecommendation() {
		return privateRecommendation;
	}
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("do")
	public final void setRecommendation(SyncConflictResolution value) {
		privateRecommendation = value;
	}

	private TSyncItem privateOriginalItem;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("orig")
	public final TSyncItem getOriginalItem() {
		return privateOriginalItem;
	}
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("orig")
	public final void setOriginalItem(TSyncItem value) {
		privateOriginalItem = value;
	}

	private TSyncItem privateConflictingItem;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("con")
	public final TSyncItem getConflictingItem() {
		return privateConflictingItem;
	}
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("con")
	public final void setConflictingItem(TSyncItem value) {
		privateConflictingItem = value;
	}

	private TSyncItem privateSubmittedItem;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("sub")
	public final TSyncItem getSubmittedItem() {
		return privateSubmittedItem;
	}
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("sub")
	public final void setSubmittedItem(TSyncItem value) {
		privateSubmittedItem = value;
	}

	private TSyncItem privateRecommendedItem;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("rec")
	public final TSyncItem getRecommendedItem() {
		return privateRecommendedItem;
	}
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("rec")
	public final void setRecommendedItem(TSyncItem value) {
		privateRecommendedItem = value;
	}

	/**
	 * Returns true for any type argument without checking anything.
	 */
	public final <T> boolean CanCast() {
		return true;
	}

	@SuppressWarnings("unchecked")
	public final <T extends SyncItem> SyncConflict<T> Cast() {
		// Only references are copied into the new conflict; the unchecked casts are erased at run
		// time, so an item of the wrong class fails only where a caller reads it as T.
		SyncConflict<T> conflict = new SyncConflict<T>();
		conflict.setSubmittedItemId(getSubmittedItemId());
		conflict.setRecommendation(getRecommendation());
		conflict.setOriginalItem((T) getOriginalItem());
		conflict.setConflictingItem((T) getConflictingItem());
		conflict.setSubmittedItem((T) getSubmittedItem());
		conflict.setRecommendedItem((T) getRecommendedItem());
		return conflict;
	}

	/**
	 * Converts the conflict into a merge triple, ensuring that the result of the merge will be correct if the submitted item is more recent than the conflicting item.
	 *
	 * @return The merge triple.
	 */
	public final MergeTriple<TSyncItem> ToMergeTriple() {
		// Both of these items are required because their modified dates are compared below; the
		// original item may be null.
		if (getConflictingItem() == null)
			throw new UnsupportedOperationException("ConflictingItem must not be null when converting to a MergeTriple.");
		if (getSubmittedItem() == null)
			throw new UnsupportedOperationException("SubmittedItem must not be null when converting to a MergeTriple.");

		// Modified dates are compared as strings, so a tie or a later submitted date puts the
		// submitted item second and the conflicting item third. For example, submitted "b" against
		// conflicting "a" gives a positive result, so the triple is (original, submitted,
		// conflicting).
		boolean reversedConflict = getSubmittedItem().getModifiedDate().compareTo(getConflictingItem().getModifiedDate()) >= 0;
		return new MergeTriple<TSyncItem>(
			getOriginalItem(),
			(reversedConflict ? getSubmittedItem() : getConflictingItem()),
			(reversedConflict ? getConflictingItem() : getSubmittedItem()));
	}

	@Override
	public String toString()
	{
		// The Jackson annotations above apply, so null items are left out of the text.
		return JsonUtility.toJson(this);
	}
}
