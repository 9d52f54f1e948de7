package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceErrorDto;

/**
 * Sync upload item
 */
public class SyncUploadItemDto {
    /**
     * Success, conflict and error are separate nullable slots; the constructor does not enforce
     * that only one is set.
     */
    private String m_itemId;
    private SyncSuccessDto m_success;
    private SyncConflictDto m_conflict;
    private ServiceErrorDto m_error;

    /**
     * Constructor for SyncUploadItemDto.
     * @param itemId Item Id
     * @param successDto Sync Success
     * @param conflictDto Sync Conflict
     * @param errorDto Service Error
     */
    public SyncUploadItemDto(String itemId, SyncSuccessDto successDto, SyncConflictDto conflictDto,
                             ServiceErrorDto errorDto) {
        // All four values are stored as given, so an item can carry several outcomes or none.
        this.m_itemId = itemId;
        this.m_success = successDto;
        this.m_conflict = conflictDto;
        this.m_error = errorDto;
    }

    /**
     * Item Id
     * @return Item Id
     */
    public String getItemId () { return this.m_itemId; }

    /**
     * Sync success
     * @return Sync Success
     */
    public SyncSuccessDto getSuccess () { return this.m_success; }

    /**
     * Sync conflict
     * @return Sync Conflict
     */
    public SyncConflictDto getConflict () { return this.m_conflict; }

    /**
     * Service error
     * @return Service Error
     */
    public ServiceErrorDto getError () { return this.m_error; }

    /**
     * Builder for SyncUploadItemDto
     */
    public static class Builder {
        /**
         * Fields left unset build as null, which is how an outcome is marked absent.
         */
        private String m_itemId = null;
        private SyncSuccessDto m_success = null;
        private SyncConflictDto m_conflict = null;
        private ServiceErrorDto m_error = null;

        public String getItemId() {
            return m_itemId;
        }

        public void setItemId(String value) {
            this.m_itemId = value;
        }

        public SyncSuccessDto getSuccess() {
            return m_success;
        }

        public void setSuccess(SyncSuccessDto value) {
            this.m_success = value;
        }

        public SyncConflictDto getConflict() {
            return m_conflict;
        }

        public void setConflict(SyncConflictDto value) {
            this.m_conflict = value;
        }

        public ServiceErrorDto getError() {
            return m_error;
        }

        public void setError(ServiceErrorDto value) {
            this.m_error = value;
        }

        /**
         * Arguments are passed in order: item id, success, conflict, error; check the order when
         * changing the signature.
         */
        public SyncUploadItemDto build() {
            return new SyncUploadItemDto(getItemId(), getSuccess(), getConflict(), getError());
        }
    }
}
