/*
 * Makes the rich-text view editable: canEdit always returns true, the default style comes from the
 * editLogosRichTextStyle theme attribute, and setFavorRichTextForPaste calls the parent's version.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solvolio.sharedresourcedisplay.R;

public class EditLogosRichText extends LogosRichTextView
{
    public EditLogosRichText(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.editLogosRichTextStyle);
    }

    public EditLogosRichText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFavorRichTextForPaste(boolean favor)
    {
        super.setFavorRichTextForPaste(favor);
    }

    @Override
    public boolean canEdit()
    {
        return true;
    }
}
