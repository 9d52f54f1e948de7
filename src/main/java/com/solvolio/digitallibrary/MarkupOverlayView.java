package com.solvolio.digitallibrary;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.notes.NoteIndicatorView;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;

import java.io.Closeable;

/** <p>Display which provides markup rendering functionality for existing text displays.  This display
 * does not allow for setting content.  Rather this display should be added over the text display.
 * All information about the text being displayed will come from the displayed text, this display
 * simply handles drawing highlights, underlines, etc. over the text.
 */
@UsedByNative
public class MarkupOverlayView extends SelectionDrawingInfo implements Closeable
{
    private static final String TAG = "MarkupOverlayView"; //$NON-NLS-1$

    private VisualMarkupNamedStyle m_markupStyle;
    /**
     * Native object owned by this view. It is zero after close, and draw and setMarkup then pass
     * zero to native code.
     */
    private long m_nativePointer;
    private AndroidSinaiClient m_sinaiClient;

    // Switch for debug logging
    private static final boolean LOG_DEBUG = false;

    /**
     * Throws NullPointerException if either the Sinai client or the native overlay cannot be
     * created, so a constructed view always starts with both.
     */
    public MarkupOverlayView(ResourceDisplaySettings displaySettings) {
        int dpi = LengthUtility.getDeviceDensityDpi();
        m_sinaiClient = new AndroidSinaiClient(dpi, dpi, displaySettings.getColorMap(), null);

        if (m_sinaiClient.getNative() == 0)
        {
            throw new NullPointerException("Failed to create Sinai client for markup display!");
        }

        m_nativePointer = nativeInit(m_sinaiClient.getNative());

        if (m_nativePointer == 0)
        {
            throw new NullPointerException("Failed to initialize native component of markup display!");
        }
    }

    @Override
    public void close()
    {
        // Guarded so that repeated close calls free the native object only once.
        if (m_nativePointer != 0) {
            nativeFree(m_nativePointer);
            m_nativePointer = 0;
        }
    }

    @Override
    public Rect getEndHandleRect(Rect guessedRect)
    {
        return guessedRect;
    }

    @Override
    public Rect getStartHandleRect(Rect guessedRect)
    {
        return guessedRect;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The canvas must be bound to the client's renderer before the native draw, which paints
        // onto it.
        m_sinaiClient.getRenderer().setCanvas(canvas, WorkState.NONE);
        nativeDraw(m_nativePointer, this.getRects());
    }

    /**
     * @return the markupStyle
     */
    public VisualMarkupNamedStyle getMarkupStyle()
    {
        return m_markupStyle;
    }

    /**
     * @param markupStyle the markupStyle to set
     */
    public void setMarkupStyle(VisualMarkupNamedStyle markupStyle)
    {
        // If the style is the same then don't redundantly do work.
        if (m_markupStyle == null && markupStyle == null)
        {
            return;
        }

        if (m_markupStyle != null && m_markupStyle.equals(markupStyle)) {
            return;
        }

        m_markupStyle = markupStyle;
        ResourceMarkup resourceMarkup = markupStyle == null ? null : markupStyle.getResourceMarkup();
        // Sets up overlay specific data
        boolean isActiveNoteHighlight = VisualMarkupInternalStyle.isInternalHighlightStyle(markupStyle);
        int drawingColor = NoteIndicatorView.defaultColor();
        // Only the internal active-note highlight style uses the active note color; every other
        // style uses the default indicator color.
        if (isActiveNoteHighlight)
        {
            drawingColor = NoteIndicatorView.getActiveNoteColor(ApplicationUtility.getApplicationContext()).intValue();
        }
        nativeSetMarkup(m_nativePointer, resourceMarkup, isActiveNoteHighlight, drawingColor);
    }

    private native void nativeFree(long markupOverlayPointer);

    private native long nativeInit(long sinaiClient);

    private native void nativeDraw(long markupOverlayPointer, Rect[] selectionBounds);

    private native void nativeSetMarkup(long markupOverlayPointer, ResourceMarkup visualMarkup, boolean isActiveNoteHighlight, long drawingColor);
}
