package com.lansavio.notesapi.v1.models;

/**
 * Sync server info
 */
public class SyncServerInfoDto {
    /**
     * The epoch is an Integer wrapper, so null means no epoch was supplied, not zero.
     */
    private String m_serverId;
    private Integer m_epoch;

    /**
     * Constructor for SyncServerInfoDto.
     * @param serverId Server Id
     * @param epoch Epoch
     */
    public SyncServerInfoDto(String serverId, Integer epoch) {
        this.m_serverId = serverId;
        this.m_epoch = epoch;
    }

    /**
     * Server Id
     * @return Server Id
     */
    public String getServerId () { return this.m_serverId; }

    /**
     * Epoch
     * @return Epoch
     */
    public Integer getEpoch () { return this.m_epoch; }

    /**
     * Builder for SyncServerInfoDto
     */
    public static class Builder {
        private String m_serverId = null;
        private Integer m_epoch = null;

        public String getServerId() {
            return m_serverId;
        }

        public void setServerId(String value) {
            this.m_serverId = value;
        }

        public Integer getEpoch() {
            return m_epoch;
        }

        public void setEpoch(Integer value) {
            this.m_epoch = value;
        }

        /**
         * Both values are passed as set; null is allowed for either.
         */
        public SyncServerInfoDto build() {
            return new SyncServerInfoDto(getServerId(), getEpoch());
        }
    }
}
