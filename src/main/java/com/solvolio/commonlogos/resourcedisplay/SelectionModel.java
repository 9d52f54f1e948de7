/*
 * Holds the current text selection for the active renderer and turns touch input into selection
 * changes, highlights and popup menus. Every selection change goes through
 * trySetSelectionInternal, which reuses or creates a drawing object by SelectionKind, stores it
 * and pushes it to the active ResourceView. Clearing, sign-in, popups and moving endpoints are
 * delegated to the SelectionActionImpl given at construction. A handle drag needs
 * startDragSelection first, which records the moving endpoint, the finger's offset and the fixed
 * opposite point; updateDragSelection then uses that state on each move. The right-to-left flag
 * mirrors which rect edge counts as start or end.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceSelectionDrawingInfo;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.digitallibrary.MarkupOverlayView;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.ArrayUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Arrays;
import java.util.List;

public final class SelectionModel
{
	/**
	 * Which selection handle a touch grabbed; NO_SELECTION is what wouldDragExtendSelection
	 * returns when a point hits neither handle.
	 */
	public enum SelectionEndpoint
	{
		START,
		END,
		NO_SELECTION
	}
	
	/**
	 * Callbacks into the host that owns rendering, popups and sign-in; this model keeps only
	 * selection state and geometry and forwards everything else here.
	 */
	public interface SelectionActionImpl
	{
		boolean closeSelectionPopup();
		boolean showSignInDialog(int featureTitleId);
		void tryMoveSelectionEndpoints(Point p_startPosition, Point p_endPosition, SelectionKind selectionKind);
		Point getResourcePoint(MotionEvent mEvent);
		Rect getResourceRect();
		Rect getResourceScreenRect();
		ResourceDisplayRenderer getActiveRenderer();
		void createAndShowSelectionActionMenu();
		SelectionActionPopup getSelectionPopup();
		void interceptTouchEvents(boolean intercept);
		void clear();
		Activity getActivity();
		List<SelectionActionItem> createSelectionActionItems(ResourceDisplayRegion region, TextSelectionData selectionData);
		List<SelectionActionItem> createHighlightActionItems(List<NoteInfo> editNotes);
	}

	private final SelectionActionImpl m_selectionActionImpl;
	private final Resources m_resources;
	/**
	 * When true, a selection starts at the right edge of its first rect and ends at the left edge
	 * of its last rect; otherwise left and right swap.
	 */
	private final boolean m_rightToLeft;

	/**
	 * Null when there is no selection; hasSelection tests exactly this field.
	 */
	private SelectionDrawingInfo m_selectionDrawingInfo;
	/**
	 * Drag state written by startDragSelection and read by dragEndPoints: the grabbed handle, the
	 * fixed opposite anchor, and the finger's offset from the grabbed edge so the handle does not
	 * jump to the finger.
	 */
	private SelectionEndpoint m_draggingOrigin;
	private Point m_dragStartOtherPoint;
	private int m_dragOffsetX;
	private int m_dragOffsetY;
	/**
	 * Mirrors the last value passed to interceptTouchEvents so listeners can query it without
	 * asking the host.
	 */
	private boolean m_interceptingTouchEvents;

	private static final String TAG = SelectionModel.class.getSimpleName();

	public SelectionModel(SelectionActionImpl selectionActionImpl, Resources resources, boolean rtlSelection)
	{
		m_selectionActionImpl = selectionActionImpl;
		m_resources = resources;
		m_rightToLeft = rtlSelection;
	}

	public SelectionDrawingInfo getSelectionDrawingInfo()
	{
		return m_selectionDrawingInfo;
	}

	public ResourceView getActiveResourceView()
	{
		ResourceDisplayRenderer activeRenderer = m_selectionActionImpl.getActiveRenderer();
		// Null when the active renderer is another kind of ResourceDisplayRenderer, which
		// trySetSelectionInternal treats as having nothing to render to.
		return activeRenderer instanceof ResourceView ? (ResourceView) activeRenderer : null;
	}

	public void clearSelection()
	{
		m_selectionActionImpl.clear();
		// A null region makes trySetSelectionInternal store no selection, so the kind passed here
		// has no effect.
		trySetSelectionInternal(null, SelectionKind.RENDER_ONLY);
	}

	public boolean closeSelectionPopup()
	{
		return m_selectionActionImpl.closeSelectionPopup();
	}

	public Point getResourcePoint(MotionEvent mEvent)
	{
		return m_selectionActionImpl.getResourcePoint(mEvent);
	}

	public boolean hasSelection()
	{
		return m_selectionDrawingInfo != null;
	}

	public void interceptTouchEvents(boolean intercept)
	{
		m_interceptingTouchEvents = intercept;
		m_selectionActionImpl.interceptTouchEvents(intercept);
	}

	public boolean isInterceptingTouchEvents()
	{
		return m_interceptingTouchEvents;
	}

	public SelectionActionPopup getSelectionPopup()
	{
		return m_selectionActionImpl.getSelectionPopup();
	}

	public void createAndShowSelectionActionMenu()
	{
		m_selectionActionImpl.createAndShowSelectionActionMenu();
	}

	/**
	 * Commits the selection as a highlight when the account is signed in and the selection is a
	 * MarkupOverlayView; when signed out it asks the host for the highlights sign-in dialog and
	 * drops the selection. rv records whether either path acted, and false is only logged.
	 */
	public void createHighlightForSelection()
	{
		Log.i(TAG, "createHighlightForSelection textRange=" + m_selectionDrawingInfo.getRegion().getTextRange() + ", markupStyle=" + (m_selectionDrawingInfo instanceof MarkupOverlayView ? ((MarkupOverlayView)m_selectionDrawingInfo).getMarkupStyle() : null));
		IHighlightingManager highlightingManager = LogosServices.getHighlightingManager(ApplicationUtility.getApplicationContext());
		boolean isAuthenticated = LogosServices.getAccountManager(ApplicationUtility.getApplicationContext()).isAuthenticated();
		boolean rv;
		if (isAuthenticated)
		{
			// Only a highlight-style selection carries a markup style, so any other drawing object
			// counts as failure here.
			rv = m_selectionDrawingInfo instanceof MarkupOverlayView;
			if (rv)
			{
				highlightingManager.createHighlightForTextRange(m_selectionDrawingInfo.getRegion().getTextRange(), ((MarkupOverlayView)m_selectionDrawingInfo).getMarkupStyle(), false);
			}
		}
		else
		{
			rv = m_selectionActionImpl.showSignInDialog(R.string.highlights);
			// A null region clears both the stored selection and the view's drawing.
			updateSelection(null, SelectionKind.NONE);
		}
		if (!rv)
		{
			Log.e(TAG, "Failed to respond to createHighlightForSelection isAuthenticated=" + isAuthenticated);
		}
	}

	public void makeInteractiveSelection(ResourceDisplayRegion region)
	{
		trySetSelectionInternal(region, SelectionKind.INTERACTIVE);
	}

	public void makeRenderOnlySelection(ResourceDisplayRegion region)
	{
		trySetSelectionInternal(region, SelectionKind.RENDER_ONLY);
	}

	public void makeTouchDragSelection(ResourceDisplayRegion region)
	{
		trySetSelectionInternal(region, SelectionKind.TOUCH_DRAG);
	}

	/**
	 * The region is first set as TOUCH_DRAG_HIGHLIGHT, which creates or reuses a
	 * MarkupOverlayView, and only then can the style be applied; the instanceof check skips
	 * styling when no such object results.
	 */
	void makeHighlightSelection(ResourceDisplayRegion region, VisualMarkupNamedStyle markupStyle)
	{
		trySetSelectionInternal(region, SelectionKind.TOUCH_DRAG_HIGHLIGHT);
		if (m_selectionDrawingInfo instanceof MarkupOverlayView)
		{
			((MarkupOverlayView)m_selectionDrawingInfo).setMarkupStyle(markupStyle);
		}
	}

	public void updateSelection(ResourceDisplayRegion region, SelectionKind kind)
	{
		trySetSelectionInternal(region, kind);
	}

	/**
	 * The offset is the finger's distance from the grabbed edge at the vertical center of its
	 * rect, and the other endpoint is anchored at its own outer edge. Example, left-to-right with
	 * END grabbed: last rect (100,40)-(160,60) and finger at (165,52) give offset (5,2), and the
	 * anchor is the first rect's left edge at its center. Nothing is recorded with no selection or
	 * NO_SELECTION.
	 */
	public void startDragSelection(Point point, SelectionEndpoint selectionEnd)
	{
		if (m_selectionDrawingInfo != null)
		{
			Rect[] rects = m_selectionDrawingInfo.getRegion().getRects();
			// Needs at least one rect; the first rect holds the selection's start and the last its
			// end.
			Rect startRect = rects[0];
			Rect endRect = rects[rects.length - 1];
			m_draggingOrigin = selectionEnd;
			if (selectionEnd == SelectionEndpoint.END)
			{
				if (m_rightToLeft)
				{
					m_dragOffsetX = point.x - endRect.left;
					m_dragOffsetY = point.y - Math.round(endRect.exactCenterY());
					m_dragStartOtherPoint = new Point(startRect.right, Math.round(startRect.exactCenterY()));
				}
				else
				{
					m_dragOffsetX = point.x - endRect.right;
					m_dragOffsetY = point.y - Math.round(endRect.exactCenterY());
					m_dragStartOtherPoint = new Point(startRect.left, Math.round(startRect.exactCenterY()));
				}	
			}
			else
			{
				if (selectionEnd == SelectionEndpoint.START)
				{
					if (m_rightToLeft)
					{
						m_dragOffsetX = point.x - startRect.right;
						m_dragOffsetY = point.y - Math.round(startRect.exactCenterY());
						m_dragStartOtherPoint = new Point(endRect.left, Math.round(endRect.exactCenterY()));
					}
					else
					{
						m_dragOffsetX = point.x - startRect.left;
						m_dragOffsetY = point.y - Math.round(startRect.exactCenterY());
						m_dragStartOtherPoint = new Point(endRect.right, Math.round(endRect.exactCenterY()));
					}
				}
				else
				{
					Log.e(TAG, "selectionEnd should be set to either START or END");
				}
			}
		}
	}

	/**
	 * Turns a finger position into start and end points through dragEndPoints, keeps both inside
	 * the resource rect, then lets the host move the endpoints. It relies on startDragSelection
	 * having run for this drag.
	 */
	public void updateDragSelection(Point point, SelectionKind kind)
	{
		if (hasSelection())
		{
			Point startPoint = new Point();
			Point endPoint = new Point();
			dragEndPoints(point, startPoint, endPoint);

			// Adjust drag points to within the rect of the resource view.
			Rect resourceRect = m_selectionActionImpl.getResourceRect();
			Log.i(TAG, "Request to move selection to start " + startPoint + ", end " + endPoint + ", rect " + resourceRect);
			if (!resourceRect.contains(startPoint.x, startPoint.y) || !resourceRect.contains(endPoint.x, endPoint.y))
			{
				Log.i(TAG, "Selection out of bounds, clamping");
				// Uses right-1 and bottom-1 because Rect.contains excludes the right and bottom
				// edges. Example: rect (0,0)-(400,800) turns end point (420,-5) into (399,0). Both
				// points go through the clamp whenever either is outside, and a point already
				// inside is left as it was.
				startPoint.x = Math.min(Math.max(startPoint.x, resourceRect.left), resourceRect.right - 1);
				startPoint.y = Math.min(Math.max(startPoint.y, resourceRect.top), resourceRect.bottom - 1);
				endPoint.x = Math.min(Math.max(endPoint.x, resourceRect.left), resourceRect.right - 1);
				endPoint.y = Math.min(Math.max(endPoint.y, resourceRect.top), resourceRect.bottom - 1);
			}
			
			m_selectionActionImpl.tryMoveSelectionEndpoints(startPoint, endPoint, kind);
		}
	}

	/**
	 * Each handle's hit rect comes from the drawing info; the expanded rect also reaches the text
	 * corner the handle belongs to. End is tested before start, so where both overlap, as on a
	 * one-word selection, END wins. Returns NO_SELECTION for a null point, no selection or a miss.
	 */
	public SelectionEndpoint wouldDragExtendSelection(Point point)
	{
		SelectionEndpoint draggingOrigin = SelectionEndpoint.NO_SELECTION;
		if (m_selectionDrawingInfo != null && point != null)
		{
			Rect[] rects = m_selectionDrawingInfo.getRegion().getRects();
			Rect startRect = rects[0];
			Rect endRect = rects[rects.length - 1];
			Rect startHandleTextRect = m_selectionDrawingInfo.getStartHandleRect(startRect); 
			Rect startHandleTextRectExpanded = startHandleRectExpanded(startHandleTextRect, startRect); 
			Rect endHandleTextRect = m_selectionDrawingInfo.getEndHandleRect(endRect); 
			Rect endHandleTextRectExpanded = endHandleRectExpanded(endHandleTextRect, endRect); 
			// Direct hits on a handle take priority over the expanded areas.
			if (endHandleTextRect.contains(point.x, point.y))
			{
				draggingOrigin = SelectionEndpoint.END;
			}
			else if (startHandleTextRect.contains(point.x, point.y))
			{
				draggingOrigin = SelectionEndpoint.START;
			}
			else if (endHandleTextRectExpanded.contains(point.x, point.y))
			{
				draggingOrigin = SelectionEndpoint.END;
			}
			else if (startHandleTextRectExpanded.contains(point.x, point.y))
			{
				draggingOrigin = SelectionEndpoint.START;
			}
		}
		return draggingOrigin;
	}

	/**
	 * Anchors the popup in screen coordinates by shifting the first rect and both handle rects by
	 * the resource view's screen origin. Nothing is shown if region or selectionData is null.
	 * Handle rects come from the current drawing info, so a selection must already be set.
	 */
	public void showSelectionActionMenu(ResourceDisplayRegion region, TextSelectionData selectionData, IWordLookupFragment fragment)
	{
		if (region != null && selectionData != null)
		{
			List<SelectionActionItem> selectionMenuItems = m_selectionActionImpl.createSelectionActionItems(region, selectionData);
			Rect[] regionRects = region.getRects();
			// Copied so that offsetting leaves the region's own rect unchanged.
			Rect topRect = new Rect(regionRects[0]);
			Rect resourceScreenRect = m_selectionActionImpl.getResourceScreenRect();
			topRect.offset(resourceScreenRect.left, resourceScreenRect.top);
			Rect topHandleRect = m_selectionDrawingInfo.getStartHandleRect(regionRects[0]);
			topHandleRect.offset(resourceScreenRect.left, resourceScreenRect.top);
			Rect bottomHandleRect = m_selectionDrawingInfo.getEndHandleRect(regionRects[regionRects.length-1]);
			bottomHandleRect.offset(resourceScreenRect.left, resourceScreenRect.top);
			getSelectionPopup().showPopup(topRect, topHandleRect, bottomHandleRect, selectionMenuItems, fragment);
		}
	}

	/**
	 * Same popup placement as the selection menu, shown only when the region has rects and
	 * selectionData lists notes to edit; copies of the first and last region rects go where the
	 * handle rects go.
	 */
	public void showHighlightActionMenu(ResourceDisplayRegion region, TextSelectionData selectionData, IWordLookupFragment fragment)
	{
		if (region != null && !ArrayUtility.isNullOrEmpty(region.getRects()))
		{
			List<NoteInfo> editNotes = selectionData.editNotes;
			if (editNotes != null && !editNotes.isEmpty())
			{
				List<SelectionActionItem> selectionMenuItems = m_selectionActionImpl.createHighlightActionItems(selectionData.editNotes);
				Rect[] regionRects = region.getRects();
				Rect topRect = new Rect(regionRects[0]);
				Rect resourceScreenRect = m_selectionActionImpl.getResourceScreenRect();
				topRect.offset(resourceScreenRect.left, resourceScreenRect.top);
				Rect topHandleRect = new Rect(regionRects[0]);
				topHandleRect.offset(resourceScreenRect.left, resourceScreenRect.top);
				Rect bottomHandleRect = new Rect(regionRects[regionRects.length-1]);
				bottomHandleRect.offset(resourceScreenRect.left, resourceScreenRect.top);
				getSelectionPopup().showPopup(topRect, topHandleRect, bottomHandleRect, selectionMenuItems, fragment);
			}
		}
	}

	/**
	 * Reuses the current drawing object when its class fits the kind (ResourceSelectionDrawingInfo
	 * for INTERACTIVE, TOUCH_DRAG and RENDER_ONLY; MarkupOverlayView for TOUCH_DRAG_HIGHLIGHT),
	 * otherwise creates one. Any other kind, or a null region, yields null. The result is stored
	 * and passed to the active view if there is one.
	 */
	private void trySetSelectionInternal(ResourceDisplayRegion region, SelectionKind kind)
	{
		ResourceView activeResourceView = getActiveResourceView();
		if (activeResourceView == null)
		{
			Log.w(TAG, "Cannot set selection. No active resource view to render to.");
		}
		SelectionDrawingInfo selInfo = null;
		if (region != null)
		{
			// Reuse SelectionDrawingInfo by type if possible.
			if ((kind == SelectionKind.INTERACTIVE || kind == SelectionKind.TOUCH_DRAG || kind == SelectionKind.RENDER_ONLY) && (m_selectionDrawingInfo instanceof ResourceSelectionDrawingInfo))
			{
				selInfo = m_selectionDrawingInfo;
			}
			else if (kind == SelectionKind.TOUCH_DRAG_HIGHLIGHT && (m_selectionDrawingInfo instanceof MarkupOverlayView))
			{
				selInfo = m_selectionDrawingInfo;
			}
			else if (kind == SelectionKind.INTERACTIVE || kind == SelectionKind.TOUCH_DRAG || kind == SelectionKind.RENDER_ONLY)
			{
				selInfo = ResourceSelectionDrawingInfo.createDefault(m_resources, m_rightToLeft);
			}
			else if (kind == SelectionKind.TOUCH_DRAG_HIGHLIGHT)
			{
				selInfo = new MarkupOverlayView(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()));
			}

			if (selInfo != null)
			{
				// Region and kind are set on every call, so a reused object is updated in place.
				selInfo.setRegion(region);
				selInfo.setKind(kind);
				Log.i(TAG, "Setting selection to rects " + (selInfo.getRects() != null ? StringUtility.join(Arrays.asList(selInfo.getRects()), ",") : "null"));
			}
			else
			{
				Log.i(TAG, "Setting selection to no selection.");
			}
		}

		// Stored even when no view is active, so hasSelection reflects the request regardless of
		// rendering.
		m_selectionDrawingInfo = selInfo;
		if (activeResourceView != null)
		{
			activeResourceView.setSelectionDrawingInfo(selInfo);
		}
	}

	private void dragEndPoints(Point src, Point start, Point end)
	{
		// Whichever handle is dragged, start stays at the recorded fixed point and end follows the
		// finger; the x offset is subtracted in either text direction.
		if (m_draggingOrigin == SelectionEndpoint.END || m_draggingOrigin == SelectionEndpoint.START)
		{
			start.set(m_dragStartOtherPoint.x, m_dragStartOtherPoint.y);
			end.set(src.x - m_dragOffsetX, src.y - m_dragOffsetY);
		}
	}

	/**
	 * Grows the start handle's hit area to also cover the start corner of the first rect,
	 * top-right for right-to-left and top-left otherwise; Rect.union with a point extends the
	 * bounds to include it.
	 */
	private Rect startHandleRectExpanded(Rect startHandleTextRect, Rect startRect)
	{
		Rect startHandleRectExpanded = new Rect(startHandleTextRect);
		if (m_rightToLeft)
		{
			startHandleRectExpanded.union(startRect.right, startRect.top);
		}
		else
		{
			startHandleRectExpanded.union(startRect.left, startRect.top);
		}
		return startHandleRectExpanded;
	}

	/**
	 * Mirror of startHandleRectExpanded for the end corner of the last rect: top-left for
	 * right-to-left, top-right otherwise.
	 */
	private Rect endHandleRectExpanded(Rect endHandleTextRect, Rect endRect)
	{
		Rect endHandleRectExpanded = new Rect(endHandleTextRect);
		if (m_rightToLeft)
		{
			endHandleRectExpanded.union(endRect.left, endRect.top);
		}
		else
		{
			endHandleRectExpanded.union(endRect.right, endRect.top);
		}
		return endHandleRectExpanded;
	}

	/**
	 * Passed to the host's menu builders; a non-empty editNotes list is what lets
	 * showHighlightActionMenu open.
	 */
	public static class TextSelectionData
	{
		boolean isTextSelection = true;
		List<NoteInfo> editNotes;
	}
}
