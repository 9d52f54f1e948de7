/*
 * Holds one search hit as public fields that search code, such as
 * LogosResourceSearcher.onParagraph, fills directly. The type defaults to an ordinary search
 * result, and isFactbook reports the other kind.
 */
package com.solvolio.digitallibrary.search;

import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.UsedByNative;

@UsedByNative
@KeepForProguard
public class SearchResultData {
    public static enum SearchResultDataType{SearchResult, Factbook}

    // SearchResult data
    public String resourceId;
    public String resourceTitle;
    public String resourceAbbreviatedTitle;
    public String title;
    public ResourcePosition startPosition;
    public String preview;

    public SearchResultDataType type = SearchResultDataType.SearchResult;

    public Integer iconId;

    public String reference;

    public String textRange;

    public boolean isFactbook() {
        return SearchResultDataType.Factbook.equals(type);
    }
}
