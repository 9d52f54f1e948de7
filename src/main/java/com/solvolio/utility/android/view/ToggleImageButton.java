/*
 * Keeps one flag that becomes the state_checked drawable state, so a state-list drawable can pick
 * the checked or unchecked image; the flag changes only through setChecked or toggle.
 */
package com.solvolio.utility.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button with a checked state, which its drawables show through state_checked. Clicking
 * does not change the state; the owner sets it.
 */
public class ToggleImageButton extends AppCompatImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean m_checked;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes the drawable state only on a real change.
        if (m_checked != checked) {
            m_checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return m_checked;
    }

    @Override
    public void toggle() {
        setChecked(!m_checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so mergeDrawableStates has room to add state_checked; without it
        // the array could be too small when the button is checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (m_checked)
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }
}
