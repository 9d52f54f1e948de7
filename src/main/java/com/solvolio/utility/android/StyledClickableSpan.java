/*
 * A long-clickable span that keeps the base link style but turns underlining on or off from the
 * constructor flag, applied after the base draw update.
 */
package com.solvolio.utility.android;

import android.text.TextPaint;

public abstract class StyledClickableSpan extends LongClickableSpan {
    private boolean m_isUnderlined;

    public StyledClickableSpan(boolean isUnderlined) {
        m_isUnderlined = isUnderlined;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(m_isUnderlined);
    }
}
