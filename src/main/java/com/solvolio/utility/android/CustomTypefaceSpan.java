/*
 * A text span that applies a given Typeface object, rather than a family name, to the spanned text
 * when it is both drawn and measured.
 */
package com.solvolio.utility.android;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan
{
    private final Typeface m_typeface;

    public CustomTypefaceSpan(Typeface typeface)
    {
        // No family name is passed; neither override below calls the superclass, so its family is
        // never consulted.
        super((String)null);
        m_typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint drawState)
    {
        drawState.setTypeface(m_typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        paint.setTypeface(m_typeface);
    }
}
