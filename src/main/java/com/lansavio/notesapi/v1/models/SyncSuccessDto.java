/*
 * Carries a revision number and an epoch. It is built either directly or through its Builder, and
 * it is the success value a SyncUploadItemDto can hold.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Sync success
 */
public class SyncSuccessDto {
    /**
     * A boxed Long, so it can be null, and the builder leaves it null when it is not set.
     */
    private Long m_revisionNumber;
    private Integer m_epoch;

    /**
     * Constructor for SyncSuccessDto.
     * @param revisionNumber Revision Number
     * @param epoch Epoch
     */
    public SyncSuccessDto(Long revisionNumber, Integer epoch) {
        this.m_revisionNumber = revisionNumber;
        this.m_epoch = epoch;
    }

    /**
     * Revision number
     * @return Revision Number
     */
    public Long getRevisionNumber () { return this.m_revisionNumber; }

    /**
     * Epoch
     * @return Epoch
     */
    public Integer getEpoch () { return this.m_epoch; }

    /**
     * Builder for SyncSuccessDto
     */
    public static class Builder {
        private Long m_revisionNumber = null;
        private Integer m_epoch = null;

        public Long getRevisionNumber() {
            return m_revisionNumber;
        }

        public void setRevisionNumber(Long value) {
            this.m_revisionNumber = value;
        }

        public Integer getEpoch() {
            return m_epoch;
        }

        public void setEpoch(Integer value) {
            this.m_epoch = value;
        }

        /**
         * Creates a new object from the current values. Both values may be null, because nothing
         * is checked.
         */
        public SyncSuccessDto build() {
            return new SyncSuccessDto(getRevisionNumber(), getEpoch());
        }
    }
}
