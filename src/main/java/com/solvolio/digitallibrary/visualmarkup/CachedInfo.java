package com.solvolio.digitallibrary.visualmarkup;

import java.util.List;

/**
 * Class <code>CachedInfo</code> represents a list of resource information that is cached.
 *
 * @param T type parameter which represents a single information item.
 */
public final class CachedInfo<T> {
	
	/**
	 * No setters are shown, so these fields keep their default values (null, false, 0) unless set
	 * by reflection or deserialization.
	 */
	private List<T> m_cachedItems;
	private String m_eTag;
	private boolean m_needsRefresh;
	/**
	 * Times are plain longs, so their unit and epoch depend on whoever populates them.
	 */
	private long m_lastRefreshed;
	private long m_lastAccessed;

	/**
	 * Get the list of cached items.
	 * @return The cached items.
	 */
	public List<T> getCache() {
		return m_cachedItems;
	}

	/**
	 * Gets the eTag used to determine if items have been refreshed.
	 * @return The eTag.
	 */
	public String getETag() {
		return m_eTag;
	}

	/**
	 * Gets the time the cache was last accessed.
	 * @return The last accessed time.
	 */
	public long getLastAccessed() {
		return m_lastAccessed;
	}

	/**
	 * Gets the time the cache was last refreshed.
	 * @return The last refreshed time.
	 */
	public long getLastRefreshed() {
		return m_lastRefreshed;
	}

	/**
	 * Gets if the cache needs to be refreshed.
	 * @return True if needs to be refreshed, false if not.
	 */
	public boolean getNeedsRefresh() {
		return m_needsRefresh;
	}
	
}
