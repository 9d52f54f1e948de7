/*
 * Lays out two frame children side by side or stacked, separated by a draggable SplitterView that
 * onFinishInflate creates and appends as the third child. The split is held as m_splitterPercent,
 * the fraction of the split axis given to the second frame. onMeasure and onLayout turn that
 * fraction into sizes and positions through getPercent. Touches on the splitter change it: drag
 * fields are set on down, updated on move and reset on up or cancel, and a listener hears each
 * step and the final result. isPortrait chooses whether the frames are stacked top to bottom or
 * placed left to right.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

// The two visible frames are child views 0 and 1, and the divider view is child 2.  It's imperative 
// that anything that looks at all the children first check for visibility: the class is set up so 
// that the children's visibilities control whether the divider is visible.
public class SplitFrameView extends ViewGroup
{
    /**
     * Callbacks for drags on the splitter; every percent passed is the second frame's share, the
     * same value getSplitterPosition returns.
     */
    public interface SplitterPositionListener
    {
        /**
         * Called on each accepted move during a drag, with the fraction before and after that
         * single step.
         */
        void onSplitterPositionChanged(float oldPercent, float newPercent);
        /**
         * Called once on release, and only if the drag passed the touch slop and ended at a
         * different fraction than it began.
         */
        void onDoneChangingSplitterPosition(float beginPercent, float endPercent);
    }

    public SplitFrameView(Context context, AttributeSet attributeSet) // For inflation
    {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Starts evenly split; the splitter is added after the inflated frames so it becomes child
        // 2, is drawn above them and falls outside getVirtualChildCount.
        m_splitterPercent = 0.5f;
        m_splitterView = new SplitterView(getContext());
        m_splitterView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Orientation is read per event, so a drag tracks raw Y when stacked and raw X
                // when side by side.
                boolean portrait = isPortrait();
                int action = event.getAction();

                switch (action)
                {
                case MotionEvent.ACTION_DOWN:
                    // A second down while already tracking is ignored, so the start values from
                    // the first touch are kept.
                    if (!m_tracking)
                    {
                        // Do not let anything mess with our touches.
                        requestDisallowInterceptTouchEvent(true);

                        m_splitterView.setSelected(true);
                        m_tracking = true;
                        m_startPercent = m_splitterPercent;
                        m_startLocation = portrait ? event.getRawY() : event.getRawX();
                        m_lastLocation = m_startLocation;
                        // These are the second frame's sizes that measure() keeps fixed while
                        // m_moving is true.
                        m_startSecondHeight = getVirtualChildAt(1).getHeight();
                        m_startSecondWidth = getVirtualChildAt(1).getWidth();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    // m_decided only becomes true together with m_moving, so this admits touches
                    // still inside the slop or drags already under way.
                    if (m_tracking && (m_moving || !m_decided))
                    {
                        float location = portrait ? event.getRawY() : event.getRawX();
                        // The diff is taken from the last accepted location, not the down point,
                        // so rejected steps accumulate until a position within the limits is
                        // reached.
                        float diff = location - m_lastLocation;
                        // Until the slop is exceeded nothing moves, so a tap or small jitter never
                        // changes the split.
                        if (!m_decided
                            && Math.abs(diff) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                        {
                            m_moving = true;
                        }

                        if (m_moving)
                        {
                            m_decided = true;

                            // The splitter percent measures the second frame, so moving the
                            // divider forward shrinks it.
                            float percent;
                            if (portrait)
                            {
                                // Example: height 1000, percent 0.5, finger moves down 20 gives
                                // (500 - 20) / 1000 = 0.48, so the lower, second frame shrinks by
                                // 20 pixels.
                                percent = (m_splitterPercent * getHeight() - diff) / getHeight();
                            }
                            else
                            {
                                percent = (m_splitterPercent * getWidth() - diff) / getWidth();
                            }

                            float oldPercent = m_splitterPercent;
                            // Out-of-range or unchanged values are refused; then m_lastLocation
                            // stays put and the listener is not called.
                            if (trySetSplitterPosition(percent))
                            {
                                m_lastLocation = portrait ? event.getRawY() : event.getRawX();

                                if (m_splitterPositionListener != null)
                                    m_splitterPositionListener.onSplitterPositionChanged(oldPercent, m_splitterPercent);
                            }
                        }
                    }
                    break;
                }
                // Cancel drops the drag without the done callback or a relayout, even if the split
                // already moved.
                case MotionEvent.ACTION_CANCEL:
                    m_splitterView.setSelected(false);
                    if (m_tracking)
                    {
                        clearState();

                        // It was canceled by something else intercepting the touch events.
                        requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    m_splitterView.setSelected(false);
                    if (m_tracking)
                    {
                        // letGo must run before clearState because it reads m_decided to choose
                        // whether to notify and relayout.
                        letGo();

                        clearState();
                        requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }

                // The splitter consumes all of its touch events.
                return true;
            }
        });
        addView(m_splitterView);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public boolean isPortrait()
    {
        // True means frames stacked top to bottom with a horizontal divider; setVerticalOnlySplit
        // forces this whatever the device orientation.
        return m_verticalOnlySplit || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isFirstVisible()
    {
        return getVirtualChildAt(0).getVisibility() == View.VISIBLE;
    }

    public void setFirstVisible(boolean firstVisible)
    {
        // One frame is kept visible; the splitter is shown only when both are, and onLayout relies
        // on that to give a lone frame the whole view.
        if (!firstVisible && !isSecondVisible())
            throw new IllegalStateException("First frame cannot be made invisible when second frame is also invisible");

        getVirtualChildAt(0).setVisibility(firstVisible ? View.VISIBLE : View.GONE);
        m_splitterView.setVisibility(isOnlyFirstVisible() || isOnlySecondVisible() ? View.GONE : View.VISIBLE);
    }

    public boolean isSecondVisible()
    {
        return getVirtualChildAt(1).getVisibility() == View.VISIBLE;
    }

    public void setSecondVisible(boolean secondVisible)
    {
        if (!secondVisible && !isFirstVisible())
            throw new IllegalStateException("Second frame cannot be made invisible when first frame is also invisible");

        getVirtualChildAt(1).setVisibility(secondVisible ? View.VISIBLE : View.GONE);
        m_splitterView.setVisibility(isOnlyFirstVisible() || isOnlySecondVisible() ? View.GONE : View.VISIBLE);
    }

    public boolean isSplitterVisible()
    {
        return m_splitterView.getVisibility() == View.VISIBLE;
    }

    public boolean isOnlyFirstVisible()
    {
        return isFirstVisible() && !isSecondVisible();
    }

    public boolean isOnlySecondVisible()
    {
        return isSecondVisible() && !isFirstVisible();
    }

    public void setVerticalOnlySplit(boolean splitVertically)
    {
        m_verticalOnlySplit = splitVertically;
    }

    public void setSplitterPositionListener(SplitterPositionListener splitterPositionChangingListener)
    {
        m_splitterPositionListener = splitterPositionChangingListener;
    }

    public boolean trySetSplitterPosition(float value)
    {
        // Example: with limits 0.2 and 0.8, 0.85 is refused; an equal value also returns false.
        // Layout is requested only when the value is taken.
        if (value < m_minSplitterPercent || value > m_maxSplitterPercent || m_splitterPercent == value)
            return false;

        m_splitterPercent = value;
        requestLayout();
        return true;
    }

    public float getSplitterPosition()
    {
        return m_splitterPercent;
    }

    public void setSplitterToDefault()
    {
        // Unlike trySetSplitterPosition, this skips the limits and requests no layout, so it shows
        // on the next layout pass.
        m_splitterPercent = 0.5f;
    }

    public void setSplitterColor(int color)
    {
        m_splitterView.setColor(color);
    }

    public void setSplitterSelectedColor(int color)
    {
        m_splitterView.setSelectedColor(color);
    }

    public void setSplitterThickness(int thicknessDips)
    {
        m_splitterView.setThickness(thicknessDips);
    }

    public void setSplitterSelectedThickness(int selectedThicknessDips)
    {
        m_splitterView.setSelectedThickness(selectedThicknessDips);
    }

    View getVirtualChildAt(int index)
    {
        return getChildAt(index);
    }

    int getVirtualChildCount()
    {
        // The splitter is excluded from the count; onMeasure requires the result to be exactly 2.
        return getChildCount() - 1;
    }

    public void setMinimumSplitFrameWidth(int pixels)
    {
        m_minimumSplitFramePixelWidth = pixels;
        requestLayout();
    }

    void setMinSplitterPercent(float minSplitterPercent)
    {
        // Accepts values from 0 to 1 inclusive.
        if ((minSplitterPercent < 0) || (minSplitterPercent > 1))
            throw new IllegalArgumentException("Minimum splitter percent (" + minSplitterPercent + ") must be between 0 and 1.");

        m_minSplitterPercent = minSplitterPercent;
    }

    public float getMinSplitterPercent()
    {
        return m_minSplitterPercent;
    }

    void setMaxSplitterPercent(float maxSplitterPercent)
    {
        if ((maxSplitterPercent < 0) || (maxSplitterPercent > 1))
            throw new IllegalArgumentException("Minimum splitter percent (" + maxSplitterPercent + ") must be between 0 and 1.");

        m_maxSplitterPercent = maxSplitterPercent;
    }

    public float getMaxSplitterPercent()
    {
        return m_maxSplitterPercent;
    }

    private SplitterView m_splitterView;
    /**
     * Fraction of the split axis for the second frame; the first frame gets 1 minus it.
     */
    private float m_splitterPercent;
    private boolean m_tracking;
    /**
     * Set once a drag passes the touch slop; with m_tracking and m_moving it forms the drag state
     * that clearState resets.
     */
    private boolean m_decided;
    private boolean m_moving;
    private SplitterPositionListener m_splitterPositionListener;
    private float m_startLocation;
    private float m_lastLocation;
    /**
     * Fraction at drag start, compared on release to decide whether the done callback fires.
     */
    private float m_startPercent;
    private int m_startSecondHeight;
    private int m_startSecondWidth;
    private float m_minSplitterPercent;
    private float m_maxSplitterPercent;
    private int m_minimumSplitFramePixelWidth;
    private boolean m_verticalOnlySplit;

    { // Initializer block.
        m_minSplitterPercent = 0.0f;
        m_maxSplitterPercent = 1.0f;
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Fails unless exactly two frames were inflated besides the splitter.
        int count = getVirtualChildCount();
        if (count != 2)
            throw new IllegalStateException("count (" + count + ") != 2 ");

        boolean portrait = isPortrait();
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The splitter receives the parent's specs; its own onMeasure replaces the size across the
        // divider with its touch-band size.
        m_splitterView.measure(widthMeasureSpec, heightMeasureSpec);

        measure(0, portrait, desiredWidth, desiredHeight);
        measure(1, portrait, desiredWidth, desiredHeight);
        // This view always takes the full spec sizes, whatever the spec mode.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    private void measure(int index, boolean portrait, int desiredWidth, int desiredHeight)
    {
        View child = getVirtualChildAt(index);

        // Gone children are not measured.
        if (child.getVisibility() == View.GONE)
            return;

        int width;
        int height;

        width = desiredWidth;
        height = desiredHeight;

        if (isSplitterVisible())
        {
            // During a drag the first frame is measured at the full size along the split axis;
            // only the second is held.
            if (m_moving)
            {
                // While the divider is being moved, the second frame keeps the size it had when
                // the drag started.
                if (index == 1)
                {
                    if (portrait)
                    {
                        height = m_startSecondHeight;
                    }
                    else
                    {
                        width = m_startSecondWidth;
                    }
                }
            }
            else
            {
                if (portrait)
                {
                    // Example: height 1000, percent 0.3, thickness 4 gives first frame 700 - 2 =
                    // 698 and second 300 - 2 = 298; with the 4-pixel gap they fill 1000. An odd
                    // thickness loses a pixel to integer division.
                    height = getPercent(index, desiredHeight);
                }

                if (!portrait)
                {
                    width = getPercent(index, desiredWidth);
                }
            }

            // Leave room for half of the splitter.
            if (portrait)
            {
                height -= m_splitterView.getThickness() / 2;
            }
            else
            {
                width -= m_splitterView.getThickness() / 2;
            }
        }

        // Both specs are EXACTLY, so frames cannot choose other sizes.
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        boolean portrait = isPortrait();
        if (isSplitterVisible())
        {
            int med = m_splitterView.getThickness() / 2;
            // During a drag only the second frame is moved, to start just past the divider at this
            // view's full measured size; the first frame keeps its earlier bounds.
            if (m_moving)
            {
                // While the divider is being moved, only the second frame is repositioned.
                int left = 0;
                int top = 0;
                if (portrait)
                {
                    top = med + getLocationY();
                }
                else
                {
                    left = med + getLocationX();
                }

                getVirtualChildAt(1).layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
            }
            else
            {
                // Frames are chained: the first is placed at the origin and its far edge becomes
                // the second's origin.
                Pair<Integer, Integer> topLeft = layout(0, portrait, 0, 0);
                layout(1, portrait, topLeft.first, topLeft.second);
            }

            if (portrait)
            {
                // The splitter's band, overhangs included, is centered on the divider and overlaps
                // both frames. Example: height 1000, percent 0.3, measured 84 puts the divider at
                // 700 and the band from 658 to 742.
                med = m_splitterView.getMeasuredHeight() / 2;
                m_splitterView.layout(0, getLocationY() - med, getWidth(), getLocationY() + med);
            }
            else
            {
                med = m_splitterView.getMeasuredWidth() / 2;
                m_splitterView.layout(getLocationX() - med, 0, getLocationX() + med, getHeight());
            }
        }
        else if (isFirstVisible())
        {
            // Only one frame is visible here, so it fills the whole view.
            getVirtualChildAt(0).layout(0, 0, r - l, b - t);
        }
        else
        {
            getVirtualChildAt(1).layout(0, 0, r - l, b - t);
        }
    }

    private Pair<Integer, Integer> layout(int index, boolean portrait, int previousLeft, int previousTop)
    {
        int left;
        int width = 0;
        int top;
        int height = 0;

        View child = getVirtualChildAt(index);

        // A gone frame takes no space: the previous origin is passed on unchanged.
        if (child.getVisibility() == View.GONE)
        {
            left = previousLeft;
            top = previousTop;
        }
        else
        {
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();

            left = previousLeft;
            top = previousTop;

            // The second frame skips a full splitter thickness, matching the two half-thickness
            // cuts in measure: 698 + 4 = 702 in the example.
            if (index == 1)
            {
                if (portrait)
                {
                    top += m_splitterView.getThickness();
                }
                else
                {
                    left += m_splitterView.getThickness();
                }
            }

            child.layout(left, top, left + width, top + height);
        }

        // Returns where the next frame would start: below this one when stacked, to its right
        // otherwise.
        return new Pair<Integer, Integer>(portrait ? left : left + width, portrait ? top + height : top);
    }

    /**
     * The divider sits at the end of the first frame's share; when frames are stacked there is no
     * vertical divider, so X is 0.
     */
    private int getLocationX() // used for the vertical divider position
    {
        if (isPortrait())
        {
            return 0;
        }
        else
        {
            return getPercent(0, getWidth());
        }
    }

    private int getLocationY() // used for the horizontal divider position
    {
        if (isPortrait())
        {
            return getPercent(0, getHeight());
        }
        else
        {
            return 0;
        }
    }

    private int getPercent(int index, int measure)
    {
        // Example: percent 0.3 over 1000 gives 700 for index 0 and 300 for index 1, each rounded
        // to the nearest pixel.
        return Math.round((index == 0 ? (1.0f - m_splitterPercent) : m_splitterPercent) * measure);
    }

    private void letGo()
    {
        if (!m_tracking)
            return;
        m_tracking = false;

        // A touch that never passed the slop ends here with no callback and no relayout.
        if (!m_decided)
            return;

        if (m_splitterPercent != m_startPercent && m_splitterPositionListener != null)
            m_splitterPositionListener.onDoneChangingSplitterPosition(m_startPercent, m_splitterPercent);
        // The layout runs on a later pass, after clearState has reset m_moving, so both frames are
        // measured and placed from the final fraction.
        requestLayout();
    }

    private void clearState()
    {
        // Only the flags are reset; the start and last locations are overwritten on the next down.
        m_tracking = false;
        m_decided = false;
        m_moving = false;
    }
}
