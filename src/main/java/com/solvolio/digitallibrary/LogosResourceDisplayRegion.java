package com.solvolio.digitallibrary;

import android.graphics.Rect;

import com.solvolio.utility.UsedByNative;

import java.io.Closeable;
import java.util.Arrays;
import java.util.List;

/** Implements the {@link ResourceDisplayRegion} that was created by a Logos resource. */
@UsedByNative
final class LogosResourceDisplayRegion extends ResourceDisplayRegion implements Closeable {
    private final LogosResourceDisplay m_resourceDisplay;
    private final LogosResourceTextRange m_range;
    private long m_nativePointer;

    /**
     * Creates a new region from the native pointer created by the Logos resource and a java documentVersion that
     * the region is created from.
     *
     * @param nativePointer Native pointer to the region
     * @param regionRects The Rects that make up the region.
     * @param activeHyperlink The hyper link on the region.
     * @param start The starting position that this region was created from.
     * @param end The position that this region was created from.
     * @param milestones The milestones that overlap with the region.
     * @param resourceDisplay The document version that created the region.
     */
    LogosResourceDisplayRegion(
                    long nativePointer,
                    Rect[] regionRects,
                    ResourceDisplayAction activeHyperlink,
                    LogosResourcePosition start,
                    LogosResourcePosition end,
                    List<Milestone> milestones,
                    ResourceDisplay resourceDisplay) {
        super(regionRects, activeHyperlink, milestones, resourceDisplay.getDrmRestrictions());
        m_range = new LogosResourceTextRange(start, end);
        m_nativePointer = nativePointer;
        // A display that is not a LogosResourceDisplay leaves this field null. The selection text
        // methods then return an empty string.
        if (resourceDisplay instanceof LogosResourceDisplay) {
            m_resourceDisplay = (LogosResourceDisplay) resourceDisplay;
        } else {
            m_resourceDisplay = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public LogosResourceTextRange getTextRange() {
        return m_range;
    }

    @Override
    public void close() {
        // Calling close more than once is harmless. A freed region returns empty selection text.
        if (m_nativePointer != 0) {
            nativeFree(m_nativePointer);
        }
        m_nativePointer = 0;
    }

    @Override
    public String toString() {
        return "LogosResourceDisplayRegion("
                        + "textRange="
                        + m_range
                        + ","
                        + "rects="
                        + Arrays.toString(getRects())
                        + ","
                        + "milestones="
                        + getMilestones().size() + ")";
    }

    @Override
    public String getSelectionPlainText(boolean includeFootnotes) {
        // Needs both a live native region and a Logos display. Otherwise the result is an empty
        // string.
        if (m_nativePointer != 0 && m_resourceDisplay != null) {
            return nativeGetSelectionPlainText(m_nativePointer,
                                               m_resourceDisplay,
                                               includeFootnotes);
        }
        return "";
    }

    /**
     * Get the selection rich text for this region.
     *
     * @return The rich text for the region.
     */
    @Override
    public String getSelectionRichText() {
        if (m_nativePointer != 0 && m_resourceDisplay != null) {
            return nativeGetSelectionRichText(m_nativePointer, m_resourceDisplay);
        }
        return "";
    }

    private native void nativeFree(long nativePointer);

    private native String nativeGetSelectionPlainText(long nativePointer,
                                                      LogosResourceDisplay resourceDisplay,
                                                      boolean includeFootnotes);

    private native String nativeGetSelectionRichText(long nativePointer,
                                                     LogosResourceDisplay resourceDisplay);
}
