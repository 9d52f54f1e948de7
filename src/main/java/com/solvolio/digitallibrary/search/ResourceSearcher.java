package com.solvolio.digitallibrary.search;

import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.WorkState;

/**
 * A searcher that holds per-search state between calls.
 */
public interface ResourceSearcher {
    /**
     * Search the resource for given query, limited to given reference range if provided.
     * @param query Query to search for
     * @param range Range to limit query to.
     * @param startPosition Position to start search at.
     * @param resultLimit Maximum number of results.
     * @return List of search results
     */
    SearchResultData[] search(String query, ReferenceRange range, ResourcePosition startPosition, int resultLimit, WorkState workState);
}
