/*
 * Bundles the two string resource ids of a library filter's preference with the query parameter
 * sent while the filter is on; all three are public final fields set once, and nothing checks the
 * ids or a null parameter.
 */
package com.solvolio.commonlogos.app;

/**
 * A product's optional filter of the library. When the user turns it on (the
 * "OPTIONAL_LIBRARY_FILTER" preference), the library is requested with the query parameter.
 */
public final class LibraryFilter
{
    /** String resource of the preference's title. */
    public final int filterTitleRes;

    /** String resource of the preference's description. */
    public final int filterDoApplyDescriptionRes;

    /** Query parameter added to the library request while the filter is on. */
    public final String filterQueryParam;

    public LibraryFilter(int filterTitleRes, int filterDoApplyDescriptionRes, String filterQueryParam)
    {
        this.filterTitleRes = filterTitleRes;
        this.filterDoApplyDescriptionRes = filterDoApplyDescriptionRes;
        this.filterQueryParam = filterQueryParam;
    }
}
