/*
 * Enumerates border line styles, each with the integer value it shares with native code. It
 * converts a value back to a style and builds an Android Paint for stroking a border in a given
 * style, color and thickness.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public enum BorderStyle
{
    None(0),
    Normal(1),
    Dash(2),
    Dot(3),
    DashDot(4),
    DashDotDot(5),
    WavySmooth(6),
    WavyTight(7),
    WavyLoose(8),
    Informal(9);

    private BorderStyle(int nativeValue)
    {
        m_nativeValue = nativeValue;
    }

    public int getValue()
    {
        return m_nativeValue;
    }

    /**
     * Uses a linear search over all styles; an unknown value throws IllegalStateException instead
     * of returning null.
     */
    public static BorderStyle fromValue(int value)
    {
        for (BorderStyle borderStyle : BorderStyle.values())
        {
            if (borderStyle.getValue() == value)
            {
                return borderStyle;
            }
        }
        throw new IllegalStateException("Unknown value " + value);
    }

    public Paint createPaint(int color, double lineThicknessInPixels)
    {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // As we use round stroke joins for all styles, this mitre limit only affects
        // the informal style with the default value of 4.
        // It changes the behavior of informal borders at sharp angles.
        paint.setStrokeMiter(2);
        float scaledThickness = (float)lineThicknessInPixels;
        paint.setStrokeWidth(scaledThickness);
        // The straight and dashed styles draw without anti-aliasing, while None, the wavy styles
        // and Informal draw anti-aliased.
        switch (this)
        {
            case Normal:
            case Dash:
            case DashDot:
            case DashDotDot:
            case Dot:
                paint.setAntiAlias(false);
                break;
            default:
                paint.setAntiAlias(true);
        }
        // Dash pattern lengths scale with the stroke width. With a 2-pixel line, dashes are 6 and
        // gaps are 2, so DashDot repeats a 6 dash, a 2 gap, a 2 dot and a 2 gap.
        float dashLength = scaledThickness * 3;
        float gapLength = scaledThickness * 1;
        switch (this)
        {
            case Dash:
                paint.setPathEffect(new DashPathEffect(
                        new float[]{dashLength, gapLength}, 0));
                break;
            case DashDot:
                paint.setPathEffect(new DashPathEffect(
                        new float[]{dashLength, gapLength, gapLength, gapLength}, 0));
                break;
            case DashDotDot:
                paint.setPathEffect(new DashPathEffect(
                        new float[]{dashLength, gapLength, gapLength, gapLength, gapLength, gapLength}, 0));
                break;
            case Dot:
                paint.setPathEffect(new DashPathEffect(
                        new float[]{gapLength, gapLength}, 0));
                break;
            default:
                // Styles without a pattern clear any path effect, so they stroke without dashes.
                paint.setPathEffect(null);
        }
        return paint;
    }

    private int m_nativeValue;
}
