/*
 * Draws the divider for SplitFrameView: a colored bar of m_thickness pixels inside a wider
 * transparent touch band, with a small white thumb at its center. It measures to the parent's full
 * size along the divider and to 2 × overhang + thickness across it, so the parent can center the
 * band on the divider line. setSelected switches between the normal and selected colors, and the
 * parent calls it while a drag is active.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.solvolio.utility.android.LengthUtility;

public class SplitterView extends View
{
    public SplitterView(Context context)
    {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        // The overhang lies on each side of the bar and is used as pixels; it widens the touch
        // target without widening the drawn bar.
        m_touchOverhangThickness = 40;

        // Half extents of the thumb: it is 14 scaled units long and 2 thick, laid along the bar in
        // either orientation.
        m_halfThumbWidth = LengthUtility.scaleDipToPx(7);
        m_halfThumbHeight = LengthUtility.scaleDipToPx(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (isPortrait())
        {
            // Example: overhang 40 and thickness 4 give an 84-pixel band.
            height = 2 * m_touchOverhangThickness + m_thickness;
        }
        else
        {
            width = 2 * m_touchOverhangThickness + m_thickness;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        boolean portrait = isPortrait();
        int touchOverhangThickness = m_touchOverhangThickness;
        // The selected color shows while the parent is tracking a drag.
        m_paint.setColor(m_isSelected ? m_selectedColor : m_color);

        if (portrait)
        {
            // Leave just the full-width, middle-thickness chunk: eliminate the overhangs.
            canvas.drawRect(0, touchOverhangThickness, getWidth(), touchOverhangThickness + m_thickness, m_paint);
        }
        else
        {
            canvas.drawRect(touchOverhangThickness, 0, touchOverhangThickness + m_thickness, getHeight(), m_paint);
        }

        m_paint.setColor(Color.WHITE);
        int middleHeight = getHeight() / 2;
        int middleWidth = getWidth() / 2;
        Rect thumbRect;
        if (portrait)
        {
            // Centered on the view's center, which is also the bar's middle because both overhangs
            // are equal.
            thumbRect = new Rect(middleWidth - m_halfThumbWidth, middleHeight - m_halfThumbHeight, middleWidth + m_halfThumbWidth, middleHeight + m_halfThumbHeight);
        }
        else
        {
            thumbRect = new Rect(middleWidth - m_halfThumbHeight, middleHeight - m_halfThumbWidth, middleWidth + m_halfThumbHeight, middleHeight + m_halfThumbWidth);
        }
        canvas.drawRect(thumbRect, m_paint);
    }

    public void setThickness(int thicknessDips)
    {
        // Stored as given and used as pixels in measuring and drawing; no new layout is requested
        // here.
        m_thickness = thicknessDips;
    }

    public int getThickness()
    {
        return m_thickness;
    }

    public void setSelectedThickness(int selectedThicknessDips)
    {
        m_selectedThickness = selectedThicknessDips;
    }

    public void setTouchOverhangThickness(int thicknessDips)
    {
        // Zero is allowed and makes the touch band exactly as thick as the bar.
        if (thicknessDips < 0)
            throw new IllegalArgumentException("Touch overhang thickness (" + thicknessDips + ") should be >= 0");

        m_touchOverhangThickness = thicknessDips;
    }

    public int getTouchOverhangThickness()
    {
        return m_touchOverhangThickness;
    }

    public void setColor(int color)
    {
        m_color = color;
    }

    public void setSelectedColor(int selectedColor)
    {
        m_selectedColor = selectedColor;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Records the flag that onDraw reads and forces a redraw so the color change shows at
        // once.
        m_isSelected = selected;
        invalidate();
    }
    
    private boolean isPortrait()
    {
        // Reads only the device configuration.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int m_color;
    private int m_selectedColor;
    private boolean m_isSelected;
    private int m_thickness;
    private int m_selectedThickness;
    private int m_touchOverhangThickness;
    private int m_halfThumbWidth;
    private int m_halfThumbHeight;
}
