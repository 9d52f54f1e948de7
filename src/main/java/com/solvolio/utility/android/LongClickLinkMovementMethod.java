package com.solvolio.utility.android;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod implementation which fires a long-click on LongClickableSpan links.  
 * Both a click and long-click can be called for the same link.
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod
{
	private static LongClickLinkMovementMethod s_instance;
	private static int LONG_CLICK_TIME = ViewConfiguration.getLongPressTimeout();

	/**
	 * A long press is timed with a delayed callback posted on DOWN. UP or CANCEL removes it, and a
	 * fired long press stops the click on UP.
	 */
	@Override
	public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_CANCEL)
		{
			cancelLongPress();
		}

		if (action == MotionEvent.ACTION_UP ||
			action == MotionEvent.ACTION_DOWN)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Touch coordinates are turned into layout coordinates by removing padding and adding
			// scroll. Only then can the character offset be found.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			final LongClickableSpan[] link =
				buffer.getSpans(off, off, LongClickableSpan.class);

			if (link.length != 0)
			{
				if (action == MotionEvent.ACTION_UP)
				{
					if (m_longClickHandler != null)
						m_longClickHandler.removeCallbacksAndMessages(null); // releasing the link cancels a pending long-click
					if (!m_isLongPressed)
						link[0].onClick(widget);  // only fire the onClick action if a longpress event wasn't detected.  
					m_isLongPressed = false;
				}
				else
				{
					Selection.setSelection(buffer,
						buffer.getSpanStart(link[0]),
						buffer.getSpanEnd(link[0]));

					// m_longClickHandler is only set by getInstance, so an instance made any other
					// way fails here.
					m_longClickHandler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							link[0].onLongClick(widget);
							// The flag is shared by all widgets that use this single instance.
							// Any UP clears it.
							m_isLongPressed = true;
						}
					}, LONG_CLICK_TIME);
				}

				return true;
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				cancelLongPress();
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}

	/**
	 * Removes a pending long-click callback and clears the long-press flag.
	 */
	private void cancelLongPress()
	{
		if (m_longClickHandler != null)
			m_longClickHandler.removeCallbacksAndMessages(null);
		m_isLongPressed = false;
	}

	/**
	 * Lazily creates the one shared instance, with a Handler on the calling thread's looper. It is
	 * not thread-safe.
	 */
	public static MovementMethod getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new LongClickLinkMovementMethod();
			s_instance.m_longClickHandler = new Handler();
		}

		return s_instance;
	}
	
	private Handler m_longClickHandler;
	private boolean m_isLongPressed = false;
}
