/*
 * Clickable span that carries one RichTextData. On click it works out the span's bounding
 * rectangle in screen coordinates and passes both, wrapped in a RichTextDataClickInfo, to the
 * callback given at construction. The rectangle is null when the widget is not a TextView or its
 * text is not Spannable. Long clicks do nothing.
 */
package com.solvolio.commonlogos;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.solvolio.richtext.RichTextData;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.RichTextToSpannedDataSpan;
import com.solvolio.utility.android.StyledClickableSpan;

public final class RichTextStyledClickableDataSpan extends StyledClickableSpan
	implements RichTextToSpannedDataSpan
{
	public RichTextStyledClickableDataSpan(
		final RichTextData data,
		final RunnableOfT<RichTextDataClickInfo> onClick,
		final boolean isLink)
	{
		super(isLink);
		this.m_data = data;
		this.m_onClick = onClick;
	}

	private final RichTextData m_data;
	private final RunnableOfT<RichTextDataClickInfo> m_onClick;

	@Override
	public void onClick(View widget)
	{
		Rect rect = null;

		// First, try getting the bounds of our clicked link.
		// If that doesn't work, m_onClick should handle rect=null.
		if (widget instanceof TextView)
		{
			TextView textView = (TextView) widget;
			CharSequence text = textView.getText();
			if (text instanceof Spannable)
			{
				Spannable spanned = (Spannable) text;
				final int start = spanned.getSpanStart(this);
				final int end = spanned.getSpanEnd(this);

				// getSelectionPath outlines the span's character range across every line it wraps
				// onto, so the bounds cover the whole link.
				Path linkPath = new Path();
				Layout textLayout = textView.getLayout();
				textLayout.getSelectionPath(start, end, linkPath);

				RectF linkRect = new RectF();
				linkPath.computeBounds(linkRect, true);

				// Make linkRect relative to the screen instead of the TextView.
				int[] textViewLocation = new int[2];
				textView.getLocationOnScreen(textViewLocation);

				// Layout coordinates are relative to the TextView, so shifting by its screen
				// location matches the screen-space anchors RichTextPopup expects.
				linkRect.offset(textViewLocation[0], textViewLocation[1]);

				rect = new Rect();
				// roundOut grows to whole pixels that contain the float rectangle, e.g. left 10.2
				// and right 50.7 become 10 and 51.
				linkRect.roundOut(rect);
			}
		}

		m_onClick.run(new RichTextDataClickInfo(m_data, rect));
	}

	@Override
	public void onLongClick(View widget)
	{
	}

	@Override
	public boolean isHyperlink()
	{
		return true;
	}

}
