package com.solvolio.digitallibrary;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

/** Contains data from an entry in a resource's table of contents. */
@KeepForProguard
public class TableOfContentsEntryData {

	/** The title of the entry. */
	@JsonProperty( "title" )
	public String title;

	/** A zero-based index into the indexed entries for this resource. */
	@JsonProperty( "indexedOffset" )
	public int indexedOffset;

	/**
	 * A node in the TOC tree from the top-most node to the current. Each element is an index into the child array of the
	 * previous element in the path; ie: path[0] is the child index of the element in the top/root level.
	 * <p>
	 * May be <code>null</code>.
	 */
	@JsonProperty( "path" )
	public int[] path;

	/**
	 * Indicates if the entry has any children.
	 */
	@JsonProperty( "hasChildren" )
	public boolean hasChildren;

	/**
	 * A zero-based index into the indexed entries at which a collapsed group of entries starts.
	 */
	@JsonProperty( "groupOffset" )
	public Integer groupOffset;

	/**
	 * The number of entries in this collapsed group.
	 */
	@JsonProperty( "groupSize" )
	public Integer groupSize;
	
	/**
	 * Helper method that does some conversion on the data in this object to create a {@link TableOfContentsPath}.
	 * 
	 * @return A {@link TableOfContentsPath} that represents this item.
	 */
	public TableOfContentsPath toTableOfContentsPath() {
		
		// A null path is treated as the root, an empty path.
		int[] path = this.path;
		if( path == null ) {
			path = new int[ 0 ];
		}
		
		// Only when both group fields are present does the entry become a group; one without the
		// other yields a plain path.
		if( groupOffset == null || groupSize == null ) {
			return new TableOfContentsPath( path );
		}
		return new TableOfContentsPath( path, groupOffset, groupSize );
	}
}
