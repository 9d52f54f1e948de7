/*
 * A SeekBar that draws vertical tick lines across its track area before the normal bar and thumb
 * are painted on top. Callers set the tick count, the tick to draw at full height and the tick
 * colour. The ticks are spaced evenly across the width inside the padding.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public  final class TickMarkSeekBar extends SeekBar {
    private final Paint m_paint;
    private int m_numTicks;
    private int m_defaultIndex;

    public TickMarkSeekBar(Context context) {
        super(context);
        m_paint = new Paint();
    }

    public TickMarkSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_paint = new Paint();
    }

    public void setNumTicks(int num) { m_numTicks = num; }

    public void setDefaultIndex(int index) { m_defaultIndex = index; }

    public void setTickColor(int color) { m_paint.setColor(color); }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Saving and later restoring the canvas undoes the padding translation before the
        // superclass draws.
        canvas.save();

        m_paint.setStrokeWidth(2.0f);
        canvas.translate(getPaddingLeft(), getPaddingTop());

        float width = getWidth() - getPaddingRight() - getPaddingLeft();
        // Ticks sit at multiples of the gap. With a width of 300 and 4 ticks, the gap is 75 and
        // lines fall at 75, 150, 225 and 300.
        float gap = width / m_numTicks;
        // Ordinary ticks are shortened by 7dp at the top and at the bottom, so the full-height
        // lines stand out.
        float endGap = LengthUtility.scaleDipToPx(7);

        // The start line at x 0 is always full height.
        canvas.drawLine(0,
                0, 0,
                getHeight() - getPaddingTop() - getPaddingBottom(),
                m_paint);

        // Tick indices run from 1 to the tick count, so a default index of 0 or above the count
        // makes no interior tick tall.
        for (int i = 1; i <= m_numTicks; i++) {
            // Make the default index taller.
            if (i == m_defaultIndex)
                canvas.drawLine(gap * i,
                        0, gap * i,
                        getHeight() - getPaddingTop() - getPaddingBottom(),
                        m_paint);
            else
                canvas.drawLine(gap * i,
                        endGap, gap * i,
                        getHeight() - getPaddingTop() - getPaddingBottom() - endGap,
                        m_paint);
        }
        // The last tick is drawn again at full height, so the end of the scale is always marked
        // tall whatever the default index is.
        canvas.drawLine(gap * m_numTicks,
                0, gap * m_numTicks,
                getHeight() - getPaddingTop() - getPaddingBottom(),
                m_paint);
        canvas.restore();

        // The bar and thumb are drawn after the ticks, so they paint over them.
        super.onDraw(canvas);
    }
}
