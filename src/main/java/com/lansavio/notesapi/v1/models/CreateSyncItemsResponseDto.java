/*
 * Carries the results of a create-sync-items call as a list of ServiceResultOfT entries, each
 * wrapping a SyncItemDto. The Builder can take the list through setResults in a separate step.
 * build then hands that same reference to the constructor, and the finished response has a getter
 * but no setter.
 */
package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class CreateSyncItemsResponseDto {

    private List<ServiceResultOfT<SyncItemDto>> m_results;

    public CreateSyncItemsResponseDto(List<ServiceResultOfT<SyncItemDto>> results) {
        m_results = results;
    }

    public List<ServiceResultOfT<SyncItemDto>> getResults() {
        return m_results;
    }

    public static class Builder {

        private List<ServiceResultOfT<SyncItemDto>> m_results = null;

        public List<ServiceResultOfT<SyncItemDto>> getResults() {
            return m_results;
        }

        public void setResults(List<ServiceResultOfT<SyncItemDto>> results) {
            m_results = results;
        }

        public CreateSyncItemsResponseDto build() {
            return new CreateSyncItemsResponseDto(getResults());
        }
    }
}
