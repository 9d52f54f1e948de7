package com.solvolio.digitallibrary;

import com.solvolio.utility.ArrayUtility;
import com.solvolio.utility.StringUtility;

/** A path to an entry in a table of contents, optionally representing a group of entries. */
public final class TableOfContentsPath {
	/**
	 * Constructor that creates a {@link TableOfContentsPath} that is not a group.
	 * 
	 * @param path
	 * The path to the entry.
	 */
	public TableOfContentsPath( final int[] path ) {
		this( path, null, null );
	}

	/**
	 * Constructor that creates a {@link TableOfContentsPath} that represents a group.
	 * 
	 * @param path
	 * The path to the entry.
	 * 
	 * @param groupOffset
	 * Zero-based indexed offset to the first entry in the group.
	 * 
	 * @param groupSize
	 * The number of entries in the group.
	 */
	public TableOfContentsPath( final int[] path, final int groupOffset, final int groupSize ) {
		this( path, Integer.valueOf( groupOffset ), Integer.valueOf( groupSize ) );
	}

	/**
	 * Property accessor that returns the path.
	 * @return The path.
	 */
	public int[] getPath() {
		return m_path;
	}

	/**
	 * The root path with no group counts as empty; a group at the root does not.
	 */
	public boolean isEmpty() {
		return m_path.length == 0 && !isGroup();
	}

	public boolean isGroup() {
		return m_groupOffset != null;
	}

	/**
	 * Only valid when isGroup() is true; otherwise unboxing null throws NullPointerException.
	 */
	public int getGroupOffset() {
		return m_groupOffset;
	}

	public int getGroupSize() {
		return m_groupSize;
	}

	/**
	 * Returns a string representation of this {@link TableOfContentsPath}.
	 * 
	 * @return {@link String} representation of this {@link TableOfContentsPath}, e.g. "path=1->2->3, groupOffset=1, groupSize=2".
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder( "path=" + StringUtility.join( ArrayUtility.asList( m_path ), "->" ) );
		if( isGroup() ) {
			result.append( ", groupOffset=" + m_groupOffset + ", groupSize=" + m_groupSize );
		}
		return result.toString();
	}

	/**
	 * Group offset and size are both null or both set; isGroup() checks only the offset. The path
	 * array is held as given, not copied.
	 */
	private TableOfContentsPath( final int[] path, final Integer groupOffset, final Integer groupSize ) {
		if( path == null ) {
			throw new IllegalArgumentException( "path" );
		}

		m_path = path;
		m_groupOffset = groupOffset;
		m_groupSize = groupSize;
	}

	private final int[] m_path;
	private final Integer m_groupOffset;
	private final Integer m_groupSize;
}
