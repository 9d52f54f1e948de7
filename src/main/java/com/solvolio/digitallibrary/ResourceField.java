/*
 * Lists the keys for a resource's catalog properties; ResourceFieldSet groups them into requests,
 * and ResourceInfo stores one value under each key it was loaded with.
 */
package com.solvolio.digitallibrary;

/**
 * An enumeration of all fields supported by LibraryCatalog.getResourceInfo().
 */
public enum ResourceField
{
	ABBREVIATED_TITLE,
	ADDED_UTC,
	AUTHORS,
	COPYRIGHT,
    DESCRIPTION,
    DOWNLOAD_STATE,
    DOWNLOAD_REASON,
	LANGUAGES,
	LAST_UPDATED_UTC,
    NEEDS_REFRESH,
    REFERENCE_SUPERSETS,
	RESOURCE_ID,
    RESOURCE_FILE_URL,
	SERIES,
	SORT_TITLE,
	SUPPORTED_PLATFORMS,
	TITLE,
    TRAITS,
	TYPE,
    USER_RATING,
    CUSTOM_TITLE,
    CUSTOM_ABBREVIATED_TITLE,
    USER_TAGS,
    USER_SERIES_SORT_TITLE,
    USER_SERIES_TITLE,
    VERSION
}
