package com.lansavio.notesapi.v1.models;

/**
 * Sync-up response
 */
public class SyncUpResponseDto {
    /**
     * This is the single value returned from a sync-up; it is the same field type as
     * SyncUploadDto's upload id.
     */
    private String m_uploadId;

    /**
     * Constructor for SyncUpResponseDto.
     * @param uploadId Upload Id
     */
    public SyncUpResponseDto(String uploadId) {
        this.m_uploadId = uploadId;
    }

    /**
     * Upload Id
     * @return Upload Id
     */
    public String getUploadId () { return this.m_uploadId; }

    /**
     * Builder for SyncUpResponseDto
     */
    public static class Builder {
        private String m_uploadId = null;

        public String getUploadId() {
            return m_uploadId;
        }

        public void setUploadId(String value) {
            this.m_uploadId = value;
        }

        /**
         * A null upload id is passed through unchanged.
         */
        public SyncUpResponseDto build() {
            return new SyncUpResponseDto(getUploadId());
        }
    }
}
