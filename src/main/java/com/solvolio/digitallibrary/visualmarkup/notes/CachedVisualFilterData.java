package com.solvolio.digitallibrary.visualmarkup.notes;

/**
 * Tracks whether cached visual filter data needs to be refreshed.
 */
public class CachedVisualFilterData {
    /**
     * Starts false, so a fresh instance reports no refresh is needed until setNeedsRefresh is
     * called.
     */
    private boolean m_needsRefresh;

    public boolean needsRefresh() {
        return m_needsRefresh;
    }

    public void setNeedsRefresh() {
        m_needsRefresh = true;
    }

    public void setRefreshed() {
        m_needsRefresh = false;
    }
}
