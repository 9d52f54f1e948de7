/*
 * Gives indexed access to a provider's search results alongside its current search state.
 */
package com.solvolio.digitallibrary.search;

import java.util.EnumSet;

public interface ISearchResultsProvider {
    SearchResultData get(int i);
    SearchProviderState getState();
    int size();

    public enum SearchProviderState {
        NO_SEARCH,
        SEARCHING,
        FAILED,
        FINISHED;

        /**
         * SEARCHING is the only running state; the other three states make up the stopped set.
         */
        public static EnumSet<SearchProviderState> RUNNABLE_STATES = EnumSet.of(SearchProviderState.SEARCHING);
        public static EnumSet<SearchProviderState> STOPPED_STATES =
            EnumSet.of(SearchProviderState.NO_SEARCH, SearchProviderState.FAILED, SearchProviderState.FINISHED);
    }
}
