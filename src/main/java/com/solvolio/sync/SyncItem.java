package com.solvolio.sync;

import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;

/**
 * The base class for a data model. Subclass this to produce models for syncing.
 */
@KeepForProguard
public abstract class SyncItem {
	/**
	 * Specifies additional constraints when comparing two instances.
	 */
	public enum EquivalenceOptions {
		/**
		 * Values are bit flags tested with AND in IsEquivalentTo; new options need distinct powers
		 * of two.
		 */
		None(0),
		IgnoreRevisionNumber(1),
		IgnoreModifiedDate(2);

		private static SparseArray<EquivalenceOptions> mappings;

		/**
		 * Lazily created because enum constructors run before static field initializers, and they
		 * register themselves here.
		 */
		private static synchronized SparseArray<EquivalenceOptions> getMappings() {
			if (mappings == null) {
				mappings = new SparseArray<>();
			}
			return mappings;
		}

		private EquivalenceOptions(int value) {
			intValue = value;
			getMappings().put(value, this);
		}

		private int intValue;

		public int getValue() {
			return intValue;
		}

		/**
		 * Returns null for unknown values and for combined flags such as 3.
		 */
		public static EquivalenceOptions forValue(int value) {
			return getMappings().get(value);
		}
	}

	@JsonIgnore
	protected String m_id;

	@JsonIgnore
	protected boolean m_del;

	@JsonIgnore
	protected Long m_rev;

	@JsonIgnore
	protected String m_mod;

	/**
	 * The item id.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public final String getId() {
		return m_id;
	}

	public final void setId(String id) {
		m_id = id;
	}

	/**
	 * If this item has been deleted, this is true.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@JsonProperty("del")
	public final boolean isDeleted() {
		return m_del;
	}

	@JsonProperty("del")
	public final void setIsDeleted(boolean isDeleted) {
		m_del = isDeleted;
	}

	/**
	 * The revision number of this item.
	 * This field is required when serializing the object to JSON.
	 */
	@JsonProperty("rev")
	public final Long getRevisionNumber() {
		return m_rev;
	}

	/**
	 * The revision number of this item.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("rev")
	public final void setRevisionNumber(Long rev) {
		m_rev = rev;
	}

	/**
	 * The last modified date.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("mod")
	public final String getModifiedDate() {
		return m_mod;
	}

	@JsonProperty("mod")
	public final void setModifiedDate(String modified) {
		m_mod = modified;
	}

	/**
	 * Ids, revision numbers and dates are compared by calling equals on this item's values, so
	 * this item must have them unless the matching option is set; the other item's values may be
	 * null.
	 */
	public final boolean IsEquivalentTo(SyncItem info, EquivalenceOptions options) {
		return info != null &&
			getId().equals(info.getId()) &&
			this.isDeleted() == (info.isDeleted()) &&
			((options.getValue() & EquivalenceOptions.IgnoreRevisionNumber.getValue()) != 0 || getRevisionNumber().equals(info.getRevisionNumber())) &&
			((options.getValue() & EquivalenceOptions.IgnoreModifiedDate.getValue()) != 0 || getModifiedDate().equals(info.getModifiedDate())) &&
			isEquivalentToCore(info);
	}

	public final boolean isEquivalentTo(SyncItem info) {
		return IsEquivalentTo(info, EquivalenceOptions.None);
	}

	protected abstract boolean isEquivalentToCore(SyncItem info);

	@Override
	public final SyncItem clone() {
		return cloneCore();
	}

	protected abstract SyncItem cloneCore();

	public final void Validate() throws SyncItemException {
		// A null id passes; only an id that is present is checked.
		if (getId() != null && !SyncUtility.IsLegalId(getId()))
			throw new SyncItemException("Id must be a non-empty string without leading or trailing whitespace.");
		validateCore();
	}

	protected abstract void validateCore() throws SyncItemException;

	protected SyncItem() {
	}

	protected SyncItem(String id, boolean del, Long rev, String mod) {
		m_id = id;
		m_del = del;
		m_rev = rev;
		m_mod = mod;
	}

	/**
	 * Copy constructor for cloneCore implementations; copies only the shared fields.
	 */
	protected SyncItem(SyncItem info) {
		m_id = info.m_id;
		m_del = info.m_del;
		m_rev = info.m_rev;
		m_mod = info.m_mod;
	}

	@Override
	public String toString() {
		// Returns the default object text, not JSON; use toJson for that.
		return super.toString();
	}

	public String toJson() {
		return JsonUtility.toJson(this);
	}
}
