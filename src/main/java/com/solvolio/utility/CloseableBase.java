package com.solvolio.utility;

import java.io.Closeable;

/**
 * Tracks only a closed flag; subclasses call verifyNotClosed before use and may override close.
 */
public abstract class CloseableBase implements Closeable {
    private boolean m_closed;

    @Override
    public void close() {
        m_closed = true;
    }

    protected boolean isClosed() {
        return m_closed;
    }

    /**
     * Throws an IllegalStateException if this object has been closed.
     *
     * @throws IllegalStateException if this object has been closed
     */
    protected void verifyNotClosed() {
        if (m_closed)
            throw new IllegalStateException();
    }
}
