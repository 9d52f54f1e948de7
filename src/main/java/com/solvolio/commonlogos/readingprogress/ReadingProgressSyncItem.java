/*
 * Carries one ReadingProgress table row through the sync engine. Its id comes from joinSyncId, and
 * resource, version and ranges are its payload, serialized to JSON with null fields omitted.
 * Equivalence compares only these three payload fields, and cloning copies the range list into a
 * new list.
 */
package com.solvolio.commonlogos.readingprogress;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.solvolio.sync.SyncItem;
import com.solvolio.utility.JsonUtility;

import java.util.List;

/**
 * Represents an entry in the ReadingProgress table.
 */
public final class ReadingProgressSyncItem extends SyncItem
{
	public static final String SERVICE_NAME = "ReadingProgress";

	private String m_resource;
	private String m_version;
	private List<ReadingProgressNormalizedRangeDto> m_ranges;

	/**
	 * Format: [resource]/[version]
	 */
	public static String joinSyncId(String resourceId, String resourceVersionOrNull)
	{
		// String concatenation turns a null version into the text "null": joinSyncId("abc", null)
		// gives "abc/null", while ("abc", "2") gives "abc/2". The manager splits such ids at the
		// first slash.
		return resourceId + "/" + resourceVersionOrNull;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getResource()
	{
		return m_resource;
	}

	public void setResource(String resource)
	{
		m_resource = resource;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getVersion()
	{
		return m_version;
	}

	public void setVersion(String version)
	{
		m_version = version;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<ReadingProgressNormalizedRangeDto> getRanges()
	{
		return m_ranges;
	}

	public void setRanges(List<ReadingProgressNormalizedRangeDto> ranges)
	{
		m_ranges = ranges;
	}

	@Override
	public String toString()
	{
		// For debug purposes
		return JsonUtility.toJson(this);
	}

	@Override
	protected boolean isEquivalentToCore(SyncItem other)
	{
		// An item of any other type is never equivalent, and fields inherited from SyncItem are
		// not compared here.
		boolean equal = other instanceof ReadingProgressSyncItem;
		if (equal)
		{
			ReadingProgressSyncItem otherConcrete = (ReadingProgressSyncItem)other;
			equal = Objects.equal(otherConcrete.m_resource, this.m_resource)
					&& Objects.equal(otherConcrete.m_version, this.m_version)
					&& Objects.equal(otherConcrete.m_ranges, this.m_ranges);
		}
		return equal;
	}

	@Override
	protected void validateCore()
	{
		// Do nothing
	}

	@Override
	protected SyncItem cloneCore()
	{
		ReadingProgressSyncItem clone = new ReadingProgressSyncItem();
		// A null resource, version or ranges stays null in the clone. The
		// range objects themselves are shared with the original, not copied.
		clone.m_resource = m_resource != null ? m_resource.intern() : null;
		clone.m_version = m_version != null ? m_version.intern() : null;

		clone.m_ranges = m_ranges != null ? Lists.newArrayList(m_ranges) : null;

		return clone;
	}
}
