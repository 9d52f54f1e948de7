/*
 * Keeps a clear icon in the end compound drawable slot in step with the text, the enabled state
 * and a visibility flag, checking again after each of them changes. While the icon is shown,
 * touches in the end padding are consumed, and lifting the finger there empties the text, which in
 * turn hides the icon.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.solvolio.commonlogos.R;

/**
 * An AutoCompleteTextView with a clear button at its end, shown while it is enabled and holds
 * text. Tapping the button empties the text.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private final Drawable m_clearButton;
    /**
     * Defaults to true, so the icon shows as soon as there is text.
     */
    private boolean m_clearButtonVisible = true;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_clearButton = ContextCompat.getDrawable(context, R.drawable.ic_menu_x_24_blue);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Text set by the base constructor arrived before the watcher was added, so the icon state
        // is set here once.
        updateClearButton();
    }

    /**
     * Whether the clear button may be shown (it still shows only while there is text).
     */
    public void setClearButtonVisible(boolean visible) {
        m_clearButtonVisible = visible;
        updateClearButton();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The constructor of the base class calls this before the button exists.
        if (m_clearButton != null)
            updateClearButton();
    }

    private boolean isClearButtonShown() {
        return m_clearButtonVisible && isEnabled() && length() > 0;
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = isClearButtonShown() ? m_clearButton : null;
        // Index 2 is the end slot of the relative drawables; the start, top and bottom drawables
        // are kept, and nothing is reset when the slot already holds the right drawable.
        if (drawables[2] != end)
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], end, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearButtonShown()) {
            // getTotalPaddingRight includes the icon, so in left-to-right layout any touch at or
            // right of the icon's left edge counts; right-to-left mirrors this on the left side.
            boolean onButton = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? event.getX() <= getTotalPaddingLeft()
                    : event.getX() >= getWidth() - getTotalPaddingRight();
            if (onButton) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    setText("");
                // Every event on the icon is consumed, so the base view never sees it and the
                // cursor does not move.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
