package com.solvolio.digitallibrary;

/** Contains data from a table of contents for a resource. */
public class TableOfContentsData {
	
	/**
	 * {@link TableOfContentsEntryData} which represents each table of contents entry.
	 */
	public TableOfContentsEntryData[] entries;
}
