/*
 * Replaces the typeface of every text view built from code or layout with a font resource. This
 * happens after the superclass constructor has set the style from the attributes. The one- and
 * two-argument constructors forward to the three-argument one with the platform's default text
 * view style.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.solvolio.commonlogos.R;

/**
 * A TextView in the app's text font (Source Sans Pro), keeping the style (bold, italic) that the
 * layout gives it.
 */
public class CustomFontTextView extends AppCompatTextView
{
    public CustomFontTextView(Context context)
    {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Skipped in the layout editor, which then shows the default font.
        if (!isInEditMode())
        {
            Typeface typeface = ResourcesCompat.getFont(context, R.font.source_sans_pro);
            int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
            setTypeface(typeface, style);
        }
    }
}
