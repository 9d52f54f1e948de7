package com.solvolio.sync;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.primitives.Ints;
import com.solvolio.utility.HashCodeUtility;

/**
 * Uniquely identifies a "place" along a path of revision numbers; A milestone can be used as a temporal reference point.
 */
@JsonDeserialize(using = SyncMilestoneJsonDeserializer.class)
@JsonSerialize(using = SyncMilestoneJsonSerializer.class)
public final class SyncMilestone implements Comparable<SyncMilestone>, Cloneable {
	private final Long m_revisionNumber;
	private final String m_itemId;

	/**
	 * Creates a milestone from a revision number and item identifier.
	 * @param revisionNumber The revision number.
	 * @param itemId The item identifier.
	 * @return The sync milestone.
	 */
	public static SyncMilestone fromRevisionNumberAndItemId(Long revisionNumber, String itemId)
	{
		return new SyncMilestone(revisionNumber, itemId);
	}

	/**
	 * Creates a milestone from an item.  The revision number and item identifier are used to construct the milestone.
	 * @param syncItem The item.
	 * @return The sync milestone.
	 */
	public static SyncMilestone fromSyncItem(SyncItem syncItem)
	{
		return new SyncMilestone(syncItem.getRevisionNumber(), syncItem.getId());
	}

	/**
	 * Creates a milestone from a permission.  The revision number and item identifier are used to construct the milestone.
	 * @param permission The permission.
	 * @return The sync milestone.
	 */
	public static SyncMilestone fromPermission(SyncPermission permission)
	{
		return new SyncMilestone(permission.getRevisionNumber(), permission.id);
	}

	/**
	 * Creates a milestone from text that was previously produced by the toString method.
	 * @param text A sync milestone value.
	 * @return The sync milestone.
	 */
	public static SyncMilestone fromString(String text)
	{
		if (text == null)
			return null;
		if (text.length() == 0)
			return new SyncMilestone();

		// Splits at the first colon only, so item ids may contain colons: "42:a:b" gives revision
		// 42 and id "a:b".
		String[] parts = text.split(":", 2);
		// An empty leading part gives a null revision, e.g. ":x"; a non-numeric part throws
		// NumberFormatException.
		Long revisionNumber = (parts[0].length() != 0) ?
				Long.valueOf(Long.parseLong(parts[0])) :
				null;
		String itemId = parts.length != 1 ? parts[1] : null;
		return SyncMilestone.fromRevisionNumberAndItemId(revisionNumber, itemId);
	}

	/**
	 * The revision number.
	 */
	public Long getRevisionNumber() {
		return m_revisionNumber;
	}

	/**
	 * The item ID.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getItemId() {
		return m_itemId;
	}

	/**
	 * Determines whether two instances are equal.
	 * @param other The object to compare with the instance.
	 * @return {@code true} if the current object is equivalent to the other parameter; {@code false}, otherwise.
	 */
	public boolean equals(SyncMilestone other) {
		if (other == null)
			return false;

		boolean equals = false;
		if (m_revisionNumber != null) {
			equals = m_revisionNumber.equals(other.m_revisionNumber);
		} else {
			equals = other.m_revisionNumber == null;
		}

		if (equals) {
			if (m_itemId != null) {
				equals = m_itemId.equals(other.m_itemId);
			} else {
				equals = other.m_itemId == null;
			}
		}

		return equals;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof SyncMilestone) && this.equals((SyncMilestone)obj);
	}

	@Override
	public int hashCode() {
		// Only the low 32 bits of the revision feed the hash; equal milestones still hash alike.
		return HashCodeUtility.combineHashCodes(new int[] {
				(m_revisionNumber == null) ? 0 : m_revisionNumber.intValue(),
				(m_itemId != null) ? m_itemId.hashCode() : 0
		});
	}

	/**
	 * Compares the current instance with another object of the same type and returns an integer that indicates whether the current instance precedes, follows, or occurs in the same position in the sort order as the other object.
	 *
	 * @param other An object to compare with this instance.
	 * @return A 32-bit signed integer that indicates the relative order of the objects being compared.
	 */
	@Override
	public int compareTo(SyncMilestone other) {
		// Both revision numbers must be non-null; the long difference is clamped to int so huge
		// gaps keep their sign.
		long difference = this.m_revisionNumber - other.m_revisionNumber;
		if (difference != 0) {
			return Ints.saturatedCast(difference);
		}

		String itemId0 = this.m_itemId;
		String itemId1 = other.m_itemId;
		// Reference equality covers both being null; a null id sorts before any id.
		if (itemId0 == itemId1) {
			return 0;
		}

		if (itemId0 == null) {
			return -1;
		}

		if (itemId1 == null) {
			return 1;
		}

		return itemId0.compareTo(itemId1);
	}

	/**
	 * Converts the value of the current instance to its equivalent string representation.
	 *
	 * @return The string representation of the current instance.
	 */
	@Override
	public String toString() {
		// A null revision throws, so milestones built from empty text cannot be written back out.
		return m_itemId == null ?
				m_revisionNumber.toString() :
				m_revisionNumber + ":" + m_itemId;
	}

	@Override
	public SyncMilestone clone() {
		return new SyncMilestone(m_revisionNumber, m_itemId);
	}

	private SyncMilestone() {
		m_revisionNumber = null;
		m_itemId = null;
	}

	private SyncMilestone(Long revisionNumber, String itemId) {
		m_revisionNumber = revisionNumber;
		m_itemId = itemId;
	}
}
