/*
 * Measures a text view so that its content area, inside the padding, keeps a fixed width-to-height
 * ratio taken from two required integer layout attributes. The constructor turns the two
 * proportions into one ratio. onMeasure lets the superclass measure first, then changes one
 * dimension of that result and adds the padding back before storing it.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.solvolio.commonlogos.R;

public class ProportionalTextView extends AppCompatTextView {
    /**
     * Width divided by height; for example, widthProportion 16 and heightProportion 9 give about
     * 1.78.
     */
    private float m_ratio;
    private boolean m_allowWidthExpansion;
    private boolean m_allowHeightExpansion;

    public ProportionalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProportionalTextView, 0, 0);

        int widthProportion = 0;
        int heightProportion = 0;
        boolean allowWidthExpansion = false;
        boolean allowHeightExpansion = false;
        try {
            widthProportion =
                    a.getInteger(R.styleable.ProportionalTextView_widthProportion, 0);
            heightProportion =
                    a.getInteger(R.styleable.ProportionalTextView_heightProportion, 0);
            allowWidthExpansion =
                    a.getBoolean(R.styleable.ProportionalTextView_allowWidthExpansion, false);
            allowHeightExpansion =
                    a.getBoolean(R.styleable.ProportionalTextView_allowHeightExpansion, false);
        }
        finally {
            a.recycle();
        }

        // Both proportions must be positive so the ratio is finite and non-zero; a missing
        // attribute reads as 0 and throws.
        if (widthProportion <= 0) {
            throw new IllegalArgumentException("ProportionalTextView widthProportion must be greater than zero.");
        }
        if (heightProportion <= 0) {
            throw new IllegalArgumentException("ProportionalTextView heightProportion must be greater than zero.");
        }

        m_ratio = (float) widthProportion / (float) heightProportion;
        m_allowWidthExpansion = allowWidthExpansion;
        m_allowHeightExpansion = allowHeightExpansion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The ratio applies to the area inside the padding, so padding is removed here and added
        // back before setMeasuredDimension.
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        
        // Worked example with ratio 2: content 100 wide and 80 tall gives calculatedWidth 160 and
        // calculatedHeight 50.
        int calculatedWidth = (int) ((float) contentHeight * m_ratio);
        int calculatedHeight = (int) ((float) contentWidth / m_ratio);

        // In that example 100 < 160, so this branch runs and the width becomes 160 plus horizontal
        // padding unless m_allowHeightExpansion is set; the height keeps its measured value.
        if (contentWidth < calculatedWidth) {
            // Widen to match the ratio for the measured height.
            if (!m_allowHeightExpansion) {
                width = calculatedWidth + getPaddingLeft() + getPaddingRight();
            }
        }
        else {
            // Adjust the height to match the ratio for the measured width.
            if (!m_allowWidthExpansion) {
                height = calculatedHeight + getPaddingTop() + getPaddingBottom();
            }
        }

        // The dimension that was not adjusted keeps the value the superclass measured.
        setMeasuredDimension(width, height);
    }
}
