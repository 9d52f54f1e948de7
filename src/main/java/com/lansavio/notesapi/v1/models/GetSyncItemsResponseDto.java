/*
 * Holds the per-item results of a sync items request as a list of ServiceResultOfT values typed to
 * SyncItemDto, fixed at construction.
 */
package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class GetSyncItemsResponseDto
{
    public GetSyncItemsResponseDto(List<ServiceResultOfT<SyncItemDto>> results)
    {
        m_results = results;
    }

    private List<ServiceResultOfT<SyncItemDto>> m_results;

    public List<ServiceResultOfT<SyncItemDto>> getResults() { return m_results; }

    public static class Builder
    {
        private List<ServiceResultOfT<SyncItemDto>> m_results = null;

        public List<ServiceResultOfT<SyncItemDto>> getResults() { return m_results; }
        public void setResults(List<ServiceResultOfT<SyncItemDto>> results) { m_results = results; }

        /**
         * Returns a fresh response around the builder's current list, or around null when no list
         * was set.
         */
        public GetSyncItemsResponseDto build()
        {
            return new GetSyncItemsResponseDto(
                getResults());
        }
    }
}
