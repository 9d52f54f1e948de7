package com.solvolio.sync.client;

/**
 * Plain holder for the per-client counts returned by a sync; SyncManager treats any nonzero upload
 * or download error count as an error for the whole pass.
 */
public final class SyncClientSyncResult
{
    /**
        the number of items uploaded
    */
    public int getUploadSuccessCount()
    {
        return m_uploadSuccessCount;
    }
    public void setUploadSuccessCount(int value)
    {
        m_uploadSuccessCount = value;
    }
    /**
     * Starts at zero like every count here; no setter checks for negative values.
     */
    private int m_uploadSuccessCount;

    /**
        the number of items that failed to upload because there was a newer
        version on the server
    */
    public int getUploadConflictCount()
    {
        return m_uploadConflictCount;
    }
    public void setUploadConflictCount(int value)
    {
        m_uploadConflictCount = value;
    }
    private int m_uploadConflictCount;

    /**
        the number of items that encountered other errors while uploading
    */
    public int getUploadErrorCount()
    {
        return m_uploadErrorCount;
    }
    public void setUploadErrorCount(int value)
    {
        m_uploadErrorCount = value;
    }
    private int m_uploadErrorCount;

    /**
        of the downloaded items, how many have us newly added to the list of
        items we have permissions to receive
    */
    public int getGainedPermissionCount()
    {
        return m_gainedPermissionCount;
    }
    public void setGainedPermissionCount(int value)
    {
        m_gainedPermissionCount = value;
    }
    private int m_gainedPermissionCount;

    /**
        of the downloaded items, how many have us no longer on the list of
        items we have permissions to receive
    */
    public int getLostPermissionCount()
    {
        return m_lostPermissionCount;
    }
    public void setLostPermissionCount(int value)
    {
        m_lostPermissionCount = value;
    }
    private int m_lostPermissionCount;

    /**
        the number of items downloaded from the server
    */
    public int getDownloadSuccessCount()
    {
        return m_downloadSuccessCount;
    }
    public void setDownloadSuccessCount(int value)
    {
        m_downloadSuccessCount = value;
    }
    private int m_downloadSuccessCount;

    /**
        the number of items that the server would have sent us, but we already
        had more recent versions locally
    */
    public int getDownloadNeededCount()
    {
        return m_downloadNeededCount;
    }
    public void setDownloadNeededCount(int value)
    {
        m_downloadNeededCount = value;
    }
    /**
     * Despite the name, this counts items skipped because the local copy was newer, not items
     * still to fetch.
     */
    private int m_downloadNeededCount;

    /**
        the number of items that encountered other errors while downloading
    */
    public int getDownloadErrorCount()
    {
        return m_downloadErrorCount;
    }
    public void setDownloadErrorCount(int value)
    {
        m_downloadErrorCount = value;
    }
    private int m_downloadErrorCount;
}
