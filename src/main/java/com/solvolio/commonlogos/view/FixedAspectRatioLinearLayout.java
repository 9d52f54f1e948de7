/*
 * Fits the largest box with the weightWidth:weightHeight ratio into the sizes given by the measure
 * specs, then measures its children as a LinearLayout with both sizes fixed exactly.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvolio.commonlogos.R;

public class FixedAspectRatioLinearLayout extends LinearLayout
{
    private float m_weightHeight;
    private float m_weightWidth;

    public FixedAspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioLinearLayout);

        // Both weights default to 0, which onMeasure rejects, so both attributes must be set.
        m_weightHeight = a.getFloat(R.styleable.FixedAspectRatioLinearLayout_weightHeight, 0);
        m_weightWidth = a.getFloat(R.styleable.FixedAspectRatioLinearLayout_weightWidth, 0);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if ((m_weightHeight == 0) || (m_weightWidth == 0))
            throw new IllegalStateException("weightWidth and weightHeight must be non-zero");

        float fAspect = m_weightWidth / m_weightHeight;

        float fMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
        float fMaxHeight = MeasureSpec.getSize(heightMeasureSpec);

        // When the height size is 0, the ratio is not applied, and the width passes through with a
        // height of 0.
        if (fMaxHeight != 0)
        {
            float fConvertedHeightWidth = fMaxHeight * fAspect;
            float fConvertedWidthHeight = fMaxWidth / fAspect;

            // Example with weights 16:9 in a 1000 by 1000 space: the height-based width of about
            // 1778 is too wide, so the width-based height of 562.5 is used, giving 1000 by 562.5.
            if (fConvertedHeightWidth <= fMaxWidth)
            {
                fMaxWidth = fConvertedHeightWidth;
                fMaxHeight = fConvertedHeightWidth / fAspect;
            }
            else if (fConvertedWidthHeight <= fMaxHeight)
            {
                fMaxWidth = fConvertedWidthHeight * fAspect;
                fMaxHeight = fConvertedWidthHeight;
            }
        }

        // The sizes are truncated toward zero and forced to EXACTLY, whatever mode came in.
        int nWidth = MeasureSpec.makeMeasureSpec((int)fMaxWidth, MeasureSpec.EXACTLY);
        int nHeight = MeasureSpec.makeMeasureSpec((int)fMaxHeight, MeasureSpec.EXACTLY);

        super.onMeasure(nWidth, nHeight);
    }
}
