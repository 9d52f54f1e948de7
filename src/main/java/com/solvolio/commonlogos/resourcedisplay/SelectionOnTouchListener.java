/*
 * Gives a selection-specific handler first claim on each touch event and passes unclaimed events
 * to an optional parent listener. Subclasses implement onTouchCore and share shouldStartTouchDrag,
 * which decides from horizontal movement and the model's interception state whether a drag may
 * begin.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.solvolio.utility.android.LengthUtility;

abstract class SelectionOnTouchListener implements View.OnTouchListener
{
	/**
	 * 20 dp converted to pixels; movement must exceed it, not merely reach it.
	 */
	private final static int START_TOUCH_DRAG_THRESHOLD = LengthUtility.scaleDipToPx(20);
	private final OnTouchListener m_parentTouchListener;
	protected SelectionModel m_selectionModel;
	private final String m_name;

	SelectionOnTouchListener(OnTouchListener parentTouchListener, SelectionModel selectionModel, String name)
	{
		m_selectionModel = selectionModel;
		m_parentTouchListener = parentTouchListener;
		m_name = name;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		boolean handled = onTouchCore(view, event);
		if (!handled)
		{
			// With no parent, an unclaimed event is reported as not handled.
			handled = m_parentTouchListener == null ? false : m_parentTouchListener.onTouch(view, event);
		}
		else
		{
			Log.i(SelectionOnTouchListener.class.getSimpleName(), "OnTouchEvent handled by " + m_name + " GestureDectector.");
		}
		return handled;
	}

	private static final String TAG = SelectionOnTouchListener.class.getSimpleName();
	protected abstract boolean onTouchCore(View view, MotionEvent event);

	protected boolean shouldStartTouchDrag(Point start, Point current)
	{
		// A null start counts as no movement and so never starts a drag; only x is compared, so
		// vertical movement alone never counts.
		int xdiff = start == null ? 0 : Math.abs(start.x - current.x);
		Log.d(TAG, "shouldStartTouchDrag xdiff=" + xdiff + "start=" + start + ", current.x=" + current.x);

		// A drag starts only when touch events are not already intercepted and the horizontal
		// movement exceeds the start touch drag threshold.
		return !m_selectionModel.isInterceptingTouchEvents() && xdiff > START_TOUCH_DRAG_THRESHOLD;
	}
}
