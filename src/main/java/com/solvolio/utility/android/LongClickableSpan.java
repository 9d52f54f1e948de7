package com.solvolio.utility.android;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Adds a long-click callback in addition to onClick.
 */
public abstract class LongClickableSpan extends ClickableSpan
{
	/**
	 * @param view - the parent view.
	 */
	public abstract void onLongClick (View view);
}
