/*
 * Shows text in an EditText that cannot be typed into or focused, with the cursor hidden.
 */
package com.solvolio.utility.android.view;

import android.content.Context;
import android.widget.EditText;

/**
 * An EditText which behaves the same as a non-editable TextView, while allowing for updating
 * formatting of the supplied Text.
 */
public final class NonEditableEditText extends EditText
{
    public NonEditableEditText( Context context )
    {
        super( context );
        this.setCursorVisible( false );
        this.setFocusable( false );
        this.setFocusableInTouchMode( false );
    }

    @Override
    protected boolean getDefaultEditable()
    {
        // Returning false makes the text buffer non-editable by default.
        return false;
    }
}
