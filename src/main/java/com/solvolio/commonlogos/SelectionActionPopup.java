/*
 * Shows a floating row of selection action buttons next to a text selection, placed relative to an
 * anchor rectangle and the two selection handle rectangles. A host calls attachActivity with the
 * activity and the view the popup lives in, then showPopup. showPopup replaces any previous popup,
 * builds the buttons with dividers, asks layoutPopup for a position and installs a touch
 * interceptor. A touch down or outside touch that misses the anchor, the handles and the button
 * track calls the constructor's handler with false. The optional word lookup fragment is dismissed
 * together with the popup, and releaseActivity hides the popup and drops the activity and area
 * references.
 */
package com.solvolio.commonlogos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.android.LengthUtility;

import java.util.List;

public final class SelectionActionPopup
{
    /**
     * Called with false, both by dismissSelection and by the touch interceptor, to ask the owner
     * to drop the current selection.
     */
    private OurFunction<Boolean, Void> m_touchSelectionHandler;

    private Activity m_activity;
    /**
     * The view the popup is shown in; its screen position and scroll offsets turn screen
     * coordinates into area coordinates, and its width and height bound the popup placement.
     */
    private View m_popupArea;
    /**
     * Non-null only while a popup is showing; cleared both by hidePopup and by the dismiss
     * listener, so it also becomes null when the window is closed some other way.
     */
    private PopupWindow m_popup;
    /**
     * Fragment tied to the current popup; it is dismissed and cleared whenever the popup goes
     * away.
     */
    private IWordLookupFragment m_wordLookupFragment;
    /**
     * The arrow made visible by the last layoutPopup; isTouchWithinView reads its height, and
     * showPopup sets it before installing the touch interceptor that calls that method.
     */
    private View showArrow;

    // -----------------------------------------
    // Initialization and Disposal
    // -----------------------------------------

    /// Creates a new instance of the <see cref="SelectionActionPopup"/> class.
    public SelectionActionPopup(OurFunction<Boolean, Void> touchSelectionHandler)
    {
        m_touchSelectionHandler = touchSelectionHandler;
    }

    // -----------------------------------------
    // Methods
    // -----------------------------------------

    public View getPopupArea()
    {
        return m_popupArea;
    }

    /**
     * Returns true only when a popup was showing, so callers can tell whether anything was hidden;
     * the word lookup is closed before the window.
     */
    public boolean hidePopup()
    {
        if (m_popup != null)
        {
            dismissWordLookupFragment();
            m_popup.dismiss();
            m_popup = null;
            return true;
        }

        return false;
    }

    /**
     * Only notifies the owner through the handler; the popup itself stays open until hidePopup or
     * a dismissal closes it.
     */
    public void dismissSelection()
    {
        m_touchSelectionHandler.apply(false);
    }

    /**
     * Must run before showPopup, which inflates views with the activity and places the popup
     * inside the area view.
     */
    public void attachActivity(Activity activity, View popupArea)
    {
        m_activity = activity;
        m_popupArea = popupArea;
    }

    /**
     * Hides first, while the activity and area are still set; a later showPopup needs a new
     * attachActivity.
     */
    public void releaseActivity()
    {
        hidePopup();

        m_activity = null;
        m_popupArea = null;
    }

    /**
     * The three rects are shifted in place into popup-area coordinates by layoutPopup, so the
     * caller's Rect objects change; the touch interceptor keeps these same objects and tests
     * against the shifted values.
     */
    public void showPopup(final Rect anchor, final Rect firstHandle, final Rect secondHandle, List<SelectionActionItem> actions, IWordLookupFragment wordLookupFragment)
    {
        // Hide any previous popup.
        hidePopup();

        // Cache wordLookupFragment.
        m_wordLookupFragment = wordLookupFragment;

        // Create popup.
        m_popup = new PopupWindow(m_activity);
        m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the window deliver ACTION_OUTSIDE events to the touch interceptor for touches
        // beyond the popup.
        m_popup.setOutsideTouchable(true);
        m_popup.setBackgroundDrawable(null);

        // Handle events on the popup.
        m_popup.setOnDismissListener(new PopupWindow.OnDismissListener()
                                            {
                                                @Override
                                                public void onDismiss()
                                                {
                                                    // Runs whenever the window closes, so the word
                                                    // lookup never outlives the popup.
                                                    dismissWordLookupFragment();
                                                    m_popup = null;
                                                }
                                            });

        // Inflate popup content.
        View content = m_activity.getLayoutInflater().inflate(com.solvolio.sharedresourcedisplay.R.layout.action_popup, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_popup.setContentView(content);

        // Inject popup content.
        final ViewGroup track = ((ViewGroup) content.findViewById(com.solvolio.sharedresourcedisplay.R.id.action_popup_tracks));
        int actionCount = actions.size();
        int margin = LengthUtility.scaleDipToPx(8);
        View divider;

        for (int i = 0; i < actionCount; i++)
        {
            // Draw a divider between action buttons (except before the first one).
            if (i != 0)
            {
                // Setup the divider.
                divider = new View(m_activity);
                // A 1 px wide divider that spans the track height, inset top and bottom by the
                // same margin as the buttons.
                LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                dividerLP.setMargins(0, margin, 0, margin);
                divider.setLayoutParams(dividerLP);
                divider.setBackgroundResource(com.solvolio.sharedresourcedisplay.R.drawable.abc_list_divider_holo_dark);

                // Add a divider between action buttons.
                track.addView(divider);
            }

            // With margin 16 px, the first button gets 24 left and 16 right, middle buttons 16 on
            // each side, and the last 16 left and 24 right; a single action gets 24 on both sides.
            // An empty actions list leaves the track empty.
            int actionLeftMargin = margin + ((i == 0) ? (margin / 2) : 0);
            int actionRightMargin = margin + ((i == (actionCount - 1)) ? (margin / 2) : 0);
            track.addView(actions.get(i).createView(m_activity.getLayoutInflater(), track, margin, actionLeftMargin, actionRightMargin));
        }

        // Calculate popup layout.
        Point popupTopLeft = layoutPopup(anchor, firstHandle, secondHandle);

        // Show popup.
        m_popup.showAtLocation(m_popupArea, Gravity.NO_GRAVITY, popupTopLeft.x, popupTopLeft.y);
        // Installed after showAtLocation; it only watches touches and returns false, so button
        // taps still reach their views.
        m_popup.setTouchInterceptor(new View.OnTouchListener()
                                    {
                                        @SuppressLint("ClickableViewAccessibility")
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event)
                                        {
                                            // Dismiss selection if touch event is outside.
                                            if (m_touchSelectionHandler != null)
                                            {
                                                // Determine if event is inside the anchor, either handle, or the action track.
                                                int x = (int)event.getRawX();
                                                int y = (int)event.getRawY();
                                                // The rects were offset into popup-area coordinates
                                                // by layoutPopup, so x and y are shifted the same
                                                // way before testing them; the track test uses raw
                                                // screen coordinates.
                                                int[] areaLocation = new int[2];
                                                m_popupArea.getLocationOnScreen(areaLocation);
                                                int areaX = x - areaLocation[0] - m_popupArea.getScrollX();
                                                int areaY = y - areaLocation[1] - m_popupArea.getScrollY();
                                                // The track test works in raw screen coordinates and
                                                // also counts the strip above and below the track
                                                // where the arrow sits.
                                                boolean isTouchInside = anchor.contains(areaX, areaY) || firstHandle.contains(areaX, areaY) || secondHandle.contains(areaX, areaY) || isTouchWithinView(track, x, y);

                                                // Dismiss selection.
                                                if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_OUTSIDE) && !isTouchInside)
                                                {
                                                    // Moves and releases never dismiss; only the start
                                                    // of a touch or a touch outside the window can.
                                                    m_touchSelectionHandler.apply(false);
                                                }
                                            }

                                            return false;
                                        }
                                    });
    }

    // -----------------------------------------
    // Helper Methods
    // -----------------------------------------

    private void dismissWordLookupFragment()
    {
        // Dismiss word look up.
        if (m_wordLookupFragment != null)
        {
            // Allowing state loss lets the dismissal go through even after the activity has saved
            // its state.
            m_wordLookupFragment.dismissAllowingStateLoss();
            m_wordLookupFragment = null;
        }
    }

    /**
     * Measures the content, shifts the rects into area coordinates, and picks the top-left corner.
     * X centers the popup on the anchor, clamped to [0, parentW - vW]: with parentW 1000, vW 400
     * and anchor centerX 900, 900 - 200 = 700 is clamped to 600. Y tries, in order, above the
     * anchor, in the gap between the handles, below the lower handle, then pins to the top or
     * bottom edge. Also sets the word lookup layout and the arrow.
     */
    private Point layoutPopup(Rect anchor, Rect firstHandle, Rect secondHandle)
    {
        // Calculate layout offset.
        View content = m_popup.getContentView();
        content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int vH = content.getMeasuredHeight();
        int vW = content.getMeasuredWidth();
        int parentW = m_popupArea.getWidth();
        int parentH = m_popupArea.getHeight();
        int[] location = new int[2];
        m_popupArea.getLocationOnScreen(location);
        // Area coordinate = screen coordinate - area screen position - area scroll, matching the
        // conversion in the touch interceptor.
        int offsetX = -location[0] - m_popupArea.getScrollX();
        int offsetY = -location[1] - m_popupArea.getScrollY();

        // Normalize rect coordinates for offset of popup area.
        anchor.offset(offsetX, offsetY);
        firstHandle.offset(offsetX, offsetY);
        secondHandle.offset(offsetX, offsetY);

        // Calculate the default target popup top left coordinates above centered in anchor rect.
        int targetX = Math.max(0, Math.min(parentW - vW, anchor.centerX() - (vW / 2)));
        int targetY = 0;
        boolean isTargetBelow = false;

        // Determine the location of the lower of the first and second handle.
        Rect lowerHandle = ((firstHandle.bottom > secondHandle.bottom) ? firstHandle : secondHandle);
        // The lower handle is the one with the greater bottom; on a tie the first handle counts as
        // upper and the second as lower.
        Rect upperHandle = ((firstHandle.bottom > secondHandle.bottom) ? secondHandle : firstHandle);

        // If the anchor top is far enough then display above.
        if (anchor.top >= vH)
        {
            // The popup's bottom edge meets the anchor's top edge.
            targetY = anchor.top - vH;
        }

        // Display between the handles.
        else if (lowerHandle.top - upperHandle.bottom >= vH)
        {
            // Used when the space between the handles is at least the popup height.
            targetY = upperHandle.bottom;
            isTargetBelow = true;
        }

        // Display below the selection.
        else if (lowerHandle.bottom + vH <= parentH)
        {
            targetY = lowerHandle.bottom;
            isTargetBelow = true;
        }

        // Not enough space to display below, so display at the top.
        else if (upperHandle.top >= parentH - lowerHandle.bottom)
        {
            // Neither above nor below fits. With vH 120, anchor.top 80, handle gap 100, lower
            // bottom 340 and parentH 400, the popup cannot fit below (340 + 120 > 400), and 160
            // above the upper handle is at least the 60 below the lower one, so it is pinned at y
            // 0.
            targetY = 0;
        }

        // Not enough space to display above, so display at the bottom.
        else
        {
            targetY = parentH - vH;
            isTargetBelow = true;
        }

        // If required, adjust layout of word look up.
        if (m_wordLookupFragment != null)
        {
            // With area height 800, an anchor top of 400 or more selects Gravity.TOP; smaller
            // values select Gravity.BOTTOM.
            if (anchor.top >= (m_popupArea.getHeight() / 2))
            {
                m_wordLookupFragment.setGravity(Gravity.TOP);
            }
            else
            {
                m_wordLookupFragment.setGravity(Gravity.BOTTOM);
            }
            m_wordLookupFragment.setPopup(this);
            m_wordLookupFragment.setHeight(m_popupArea.getHeight());
        }

        // Activate an arrow indicating orientation of share menu.
        ImageView arrowDown = (ImageView)content.findViewById(com.solvolio.sharedresourcedisplay.R.id.action_popup_arrow_down);
        ImageView arrowUp = (ImageView)content.findViewById(com.solvolio.sharedresourcedisplay.R.id.action_popup_arrow_up);
        // A popup below the selection points up to it, otherwise down; the top-pinned case keeps
        // the down arrow.
        showArrow = (isTargetBelow ? arrowUp : arrowDown);
        showArrow.setVisibility(View.VISIBLE);
        (isTargetBelow ? arrowDown : arrowUp).setVisibility(View.INVISIBLE);

        // Position arrow horizontally at the anchor center.
        ViewGroup.MarginLayoutParams arrowDownLP = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        // The measured width is valid because the content was measured at the start of this
        // method.
        int arrowWidth = showArrow.getMeasuredWidth();
        // Centers the arrow on the anchor, measured from the popup's left edge: anchor centerX
        // 900, targetX 600 and arrow width 40 give a margin of 280.
        arrowDownLP.leftMargin = anchor.centerX() - targetX - (arrowWidth / 2);

        return new Point(targetX, targetY);
    }

    /**
     * Builds the view's screen rectangle extended by the arrow height above and below, so a touch
     * on the arrow counts as inside the track.
     */
    private boolean isTouchWithinView(View view, int x, int y)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return (new Rect(location[0], location[1] - showArrow.getHeight(), location[0] + view.getWidth(), location[1] + view.getHeight() + showArrow.getHeight())).contains(x, y);
    }
}
