/*
 * Holds the server's reply to a sync-down request: a milestone string, a partial flag and three
 * lists of items, uploads and request strings. The Builder gathers the values through setters, and
 * build() hands them to the constructor in one step. No setters exist on the built object itself.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Sync-down request response
 */
public class SyncDownResponseDto {
    private String m_milestone;
    private Boolean m_partial;
    /**
     * Elements are SyncItemDto values, the same type a sync-up request carries in its items list.
     */
    private List<SyncItemDto> m_items;
    /**
     * Each SyncUploadDto pairs an upload id with its per-item results.
     */
    private List<SyncUploadDto> m_uploads;
    private List<String> m_requests;

    /**
     * Constructor for SyncDownResponseDto.
     * @param milestone Milestone
     * @param partial Partial
     * @param items Array of Items
     * @param uploads Array of Uploads
     * @param requests Array of Requests
     */
    public SyncDownResponseDto(String milestone, Boolean partial, List<SyncItemDto> items, List<SyncUploadDto> uploads,
                               List<String> requests) {
        // Every argument is stored as given, with no null checks or validation. The lists are kept
        // by reference, so later changes to a passed list show through the getters.
        this.m_milestone = milestone;
        this.m_partial = partial;
        this.m_items = items;
        this.m_uploads = uploads;
        this.m_requests = requests;
    }

    /**
     * Milestone
     * @return Milestone
     */
    public String getMilestone () { return this.m_milestone; }

    /**
     * Partial
     * @return Partial
     */
    public Boolean getPartial () { return this.m_partial; }

    /**
     * Returned items
     * @return Array of Items
     */
    public List<SyncItemDto> getItems () { return this.m_items; }

    /**
     * Returned uploads
     * @return Array of Uploads
     */
    public List<SyncUploadDto> getUploads () { return this.m_uploads; }

    /**
     * Returned requests
     * @return Array of Requests
     */
    public List<String> getRequests () { return this.m_requests; }

    /**
     * Builder for SyncDownResponseDto
     */
    public static class Builder {
        /**
         * All builder fields start null, so build() with no setters called gives a response whose
         * five values are all null.
         */
        private String m_milestone = null;
        private Boolean m_partial = null;
        private List<SyncItemDto> m_items = null;
        private List<SyncUploadDto> m_uploads = null;
        private List<String> m_requests = null;

        public String getMilestone() {
            return m_milestone;
        }

        public void setMilestone(String value) {
            this.m_milestone = value;
        }

        public Boolean getPartial() {
            return m_partial;
        }

        public void setPartial(Boolean value) {
            this.m_partial = value;
        }

        public List<SyncItemDto> getItems() {
            return m_items;
        }

        public void setItems(List<SyncItemDto> value) {
            this.m_items = value;
        }

        public List<SyncUploadDto> getUploads() {
            return m_uploads;
        }

        public void setUploads(List<SyncUploadDto> value) {
            this.m_uploads = value;
        }

        public List<String> getRequests() {
            return m_requests;
        }

        public void setRequests(List<String> value) {
            this.m_requests = value;
        }

        /**
         * Each call makes a new response from the current builder values. Responses built one
         * after another from one builder share the same list instances.
         */
        public SyncDownResponseDto build() {
            return new SyncDownResponseDto(getMilestone(), getPartial(), getItems(), getUploads(), getRequests());
        }
    }
}
