/*
 * Immutable settings passed to a submit call, holding one flag: whether patching is allowed.
 */
package com.solvolio.sync;

public final class SyncSubmitItemsSettings
{
    public SyncSubmitItemsSettings(boolean canPatch)
    {
        m_canPatch = canPatch;
    }
    
    private final boolean m_canPatch;

    public boolean getCanPatch()
    {
        return m_canPatch;
    }
}
