/*
 * View that renders text with Logos markup through a LogosMarkupDisplay built from the
 * application's colour scheme, font face and a textScale style attribute. Text is set directly,
 * from a string resource, or loaded in the background from a resource text range. Every setter
 * first cancels the pending background request, so a late result cannot overwrite newer text.
 * Measuring goes through LogosViewUtility into a reused array, layout passes the view size to the
 * display, drawing delegates to it, and close releases it.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.digitallibrary.LogosMarkupDisplay;
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder;
import com.solvolio.digitallibrary.utility.ResourceTextRangeUtility;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;

import java.io.Closeable;

public final class LogosMarkupView extends View implements Closeable
{
    /**
     * The pending background text request, or null when none is outstanding.
     */
    private ResourceTextRangeUtility.PlainTextRequest m_plainTextRequest;
    /**
     * Reused two-element array that receives the measured width and height.
     */
    private final int[] m_measuredRect;
    private LogosMarkupDisplay m_markupDisplay;
    private boolean m_isClosed;

    public LogosMarkupView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.logosMarkupViewStyle);
    }

    public LogosMarkupView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LogosMarkupView, defStyle, 0);
        // The textScale attribute falls back to the default font scale from SettingsModel.
        float textScale = attributes.getDimension(R.styleable.LogosMarkupView_textScale, SettingsModel.getDefaultFontScale());
        attributes.recycle();
        m_measuredRect = new int[] { 0, 0 };

        m_markupDisplay = new LogosMarkupDisplay(new ResourceDisplaySettingsBuilder()
            .setColorScheme(LogosServices.getSettingsModel(context.getApplicationContext()).getColorScheme())
            .setStockFontFace(LogosServices.getSettingsModel(context.getApplicationContext()).getFontFace())
            .setTextScaling(textScale)
            .setShowInlineFootnotes(false)
            .build());
    }

    @Override
    public void close()
    {
        // checkState throws IllegalStateException when the closed flag is set.
        Preconditions.checkState(!m_isClosed);
        m_markupDisplay.close();
    }

    public void setText(final int resourceStringId, ResourceMarkup markup)
    {
        cancelExistingRequest();
        setText(getContext().getString(resourceStringId), markup);
    }

    /**
     * Sets the text to the text provided. 
     * 
     * <p>The text is parsed for Logos markup and properly formatted.
     * 
     * @param   text  raw text with Logos markup
     */
    public void setText(String text, ResourceMarkup markup)
    {
        cancelExistingRequest();

        // Layout and redraw are requested only when the display reports that its text changed.
        if (m_markupDisplay.setText(text, markup))
        {
            requestLayout();
            invalidate();
        }
    }

	/**
	 * Set the text to the resource specified by the resource ID and text range
	 * provided. The given resource identifier will be loading in the background,
	 * then the text range specified will be extracted and used as the text for
	 * this view.
	 * 
	 * <p>The text is parsed for Logos markup and properly formatted.
	 * 
	 * @param   resourceId   resource ID
	 * @param   textRange    text range
     * @param   markup       markup
     * @param   maxLength    maximum number of characters
	 */
	public void setResourceTextRange(final String resourceId, final String textRange, final ResourceMarkup markup, final int maxLength)
	{
        cancelExistingRequest();

		// A null resource ID or range shows the resource_unavailable string and submits no
		// request.
		if ((null == resourceId) || (null == textRange))
		{
			setText(R.string.resource_unavailable, null);
			return;
		}

        // The old text is cleared while the request is loading.
        setText("", null);

        RunnableOfT<String> callback = new RunnableOfT<String>()
        {
            @Override
            public void run(String t)
            {
                // A null result becomes empty, then it is cut to maxLength with an ellipsis at the
                // end.
                t = StringUtility.emptyIfNull(t);

                String text = StringUtility.ellipsizeEnd(t, maxLength);

                // This setText call also cancels m_plainTextRequest, at that point the request
                // that is finishing, and clears the field.
                setText(text, markup);
            }
        };

        // The request is stored before submission so a later setter can cancel it.
        m_plainTextRequest = new ResourceTextRangeUtility.PlainTextRequest(resourceId, textRange, callback);
        ResourceTextRangeUtility.submitPlainTextRequest(m_plainTextRequest);
	}

    private void cancelExistingRequest()
    {
        if (null != m_plainTextRequest)
        {
            // The request is cancelled through its work state and the reference dropped.
            m_plainTextRequest.workState.cancel();
            m_plainTextRequest = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The display receives the full view size, padding included.
        m_markupDisplay.setDisplaySize(right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        LogosViewUtility.measureView(
                this,
                m_markupDisplay,
                getSuggestedMinimumWidth(),
                getSuggestedMinimumHeight(),
                widthMeasureSpec,
                heightMeasureSpec,
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom(),
                m_measuredRect);

        // Width and height come from m_measuredRect, filled by measureView.
        setMeasuredDimension(m_measuredRect[0], m_measuredRect[1]);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        m_markupDisplay.draw(canvas);
    }
}
