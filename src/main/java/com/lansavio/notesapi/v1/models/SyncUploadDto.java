package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Sync-down response upload
 */
public class SyncUploadDto {
    /**
     * The items list is kept by reference and may be null when the builder never set it.
     */
    private String m_uploadId;
    private List<SyncUploadItemDto> m_items;

    /**
     * Constructor for SyncUploadDto.
     * @param uploadId Upload Id
     * @param items Array of SyncUploadItem
     */
    public SyncUploadDto(String uploadId, List<SyncUploadItemDto> items) {
        this.m_uploadId = uploadId;
        this.m_items = items;
    }

    /**
     * Upload Id
     * @return Upload Id
     */
    public String getUploadId () { return this.m_uploadId; }

    /**
     * Upload items
     * @return Array of SyncUploadItem
     */
    public List<SyncUploadItemDto> getItems () { return this.m_items; }

    /**
     * Builder for SyncUploadDto
     */
    public static class Builder {
        private String m_uploadId = null;
        private List<SyncUploadItemDto> m_items = null;

        public String getUploadId() {
            return m_uploadId;
        }

        public void setUploadId(String value) {
            this.m_uploadId = value;
        }

        public List<SyncUploadItemDto> getItems() {
            return m_items;
        }

        public void setItems(List<SyncUploadItemDto> value) {
            this.m_items = value;
        }

        /**
         * Argument order is uploadId, then items.
         */
        public SyncUploadDto build() {
            return new SyncUploadDto(getUploadId(), getItems());
        }
    }
}
