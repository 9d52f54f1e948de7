/*
 * Draws one bar under a ViewPager that marks the current page and slides with the pager's scroll
 * offset. When fading is on, the bar fades away after the pager settles. The indicator registers
 * itself as the pager's page-change listener, takes the page and offset from those callbacks, and
 * forwards each callback to an optional outside listener. Touches on the indicator either
 * fake-drag the pager once they pass the touch slop or, as taps, move one page. One runnable does
 * the fading by lowering the paint's alpha every 30 ms until it reaches zero.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.JellyBeanUtility;

/**
 * Draws a line for each page. The current page line fades out completely when it stops dragging.
 */
public class UnderlinePageIndicator extends View implements PageIndicator
{
    /**
     * Carries only the current page across a save and restore; the parcel constructor must read
     * fields in the same order that writeToParcel writes them.
     */
    static class SavedState extends View.BaseSavedState
    {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };

        int currentPage;

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }

    /**
     * Each run lowers the bar's alpha by m_fadeBy, clamped at zero, then redraws and reschedules
     * itself 30 ms later until the bar is fully transparent; it does nothing once fading is off.
     */
    private final Runnable m_fadeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!m_fades)
            {
                return;
            }

            final int alpha = Math.max(m_paint.getAlpha() - m_fadeBy, 0);
            m_paint.setAlpha(alpha);
            invalidate();
            if (alpha > 0)
            {
                postDelayed(this, 30);
            }
        }
    };

    private ViewPager m_viewPager;
    private ViewPager.OnPageChangeListener m_listener;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int m_scrollState;
    private int m_currentPage;
    /**
     * Fraction of the way from m_currentPage toward the next page, taken from the pager's scroll
     * callbacks and zeroed when a page is selected while idle.
     */
    private float m_positionOffset;

    private boolean m_fades;
    private int m_fadeDelay;
    private int m_fadeLength;
    private int m_fadeBy;

    private int m_touchSlop;
    private float m_lastMotionX = -1;
    /**
     * -1 means no pointer is tracked; every gesture end resets it to -1.
     */
    private int m_activePointerId = -1;
    /**
     * Set once a move passes the touch slop and kept until up or cancel; while set, the
     * tap-to-change-page handling is skipped.
     */
    private boolean m_isDragging;

    public UnderlinePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.underlinePageIndicatorStyle);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // In the layout editor, resource and style lookup is skipped and the fields keep their
        // Java defaults.
        if (isInEditMode())
        {
            return;
        }

        final Resources resources = getResources();

        final boolean defaultFades = resources.getBoolean(R.bool.default_underline_indicator_fades);
        final int defaultFadeDelay = resources.getInteger(R.integer.default_underline_indicator_fade_delay);
        final int defaultFadeLength = resources.getInteger(R.integer.default_underline_indicator_fade_length);
        final int defaultSelectedColor = resources.getColor(R.color.default_underline_indicator_selected_color);

        // Style attributes override the resource defaults read above; the array is recycled once
        // every value has been taken.
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.UnderlinePageIndicator,
                defStyle,
                0);

        setFades(attributes.getBoolean(R.styleable.UnderlinePageIndicator_fades, defaultFades));
        setSelectedColor(attributes.getColor(
                R.styleable.UnderlinePageIndicator_selectedColor,
                defaultSelectedColor));
        setFadeDelay(attributes.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay, defaultFadeDelay));
        setFadeLength(attributes.getInteger(R.styleable.UnderlinePageIndicator_fadeLength, defaultFadeLength));

        final Drawable background = attributes.getDrawable(R.styleable.UnderlinePageIndicator_android_background);
        if (background != null)
        {
            JellyBeanUtility.setBackground(this, background);
        }

        attributes.recycle();

        m_touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    public boolean getFades()
    {
        return m_fades;
    }

    public void setFades(boolean fades)
    {
        // Only a change has an effect: enabling posts the fade runnable, and disabling cancels
        // pending steps and restores full opacity.
        if (fades != m_fades)
        {
            m_fades = fades;
            if (fades)
            {
                post(m_fadeRunnable);
            } else
            {
                removeCallbacks(m_fadeRunnable);
                m_paint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    public int getFadeDelay()
    {
        return m_fadeDelay;
    }

    public void setFadeDelay(int fadeDelay)
    {
        m_fadeDelay = fadeDelay;
    }

    public int getFadeLength()
    {
        return m_fadeLength;
    }

    public void setFadeLength(int fadeLength)
    {
        m_fadeLength = fadeLength;
        // Fading runs in 30 ms steps, so the step count is fadeLength / 30 in integer division;
        // for example, 400 gives 13 steps and 255 / 13 = 19 alpha per step.
        m_fadeBy = 0xFF / (m_fadeLength / 30);
    }

    public int getSelectedColor()
    {
        return m_paint.getColor();
    }

    public void setSelectedColor(int selectedColor)
    {
        // Setting a color also sets the paint's alpha from that color, which overrides any fade in
        // progress.
        m_paint.setColor(selectedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (m_viewPager == null)
        {
            return;
        }
        // setViewPager binds only a pager that already has an adapter.
        final int count = m_viewPager.getAdapter().getCount();
        if (count == 0)
        {
            return;
        }

        // The adapter has shrunk below the stored page, so this draw moves to the last page and
        // draws nothing; setCurrentItem invalidates, and the next draw uses the clamped page.
        if (m_currentPage >= count)
        {
            setCurrentItem(count - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        // Each page gets an equal slice of the padded width, and the bar covers one slice shifted
        // by page plus offset; for example, width 300, no padding, 3 pages and page 1 at offset
        // 0.5 give a bar from 150 to 250.
        final float strokeWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
        final float left = paddingLeft + strokeWidth * (m_currentPage + m_positionOffset);
        final float right = left + strokeWidth;
        canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The base View handles clicks first; if it consumes the event, the indicator does
        // nothing.
        if (super.onTouchEvent(ev))
        {
            return true;
        }

        if ((m_viewPager == null) || (m_viewPager.getAdapter().getCount() == 0))
        {
            return false;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                m_activePointerId = MotionEventCompat.getPointerId(ev, 0);
                m_lastMotionX = ev.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // m_lastMotionX is not updated before the slop is crossed, so deltaX is measured
                // from the down point and the first fake drag includes the whole slop distance.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(
                        ev,
                        m_activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - m_lastMotionX;

                if (!m_isDragging)
                {
                    if (Math.abs(deltaX) > m_touchSlop)
                    {
                        m_isDragging = true;
                    }
                }

                if (m_isDragging)
                {
                    m_lastMotionX = x;
                    // The first dragging move starts a fake drag, and each later delta feeds into
                    // that same drag.
                    if (m_viewPager.isFakeDragging() || m_viewPager.beginFakeDrag())
                    {
                        m_viewPager.fakeDragBy(deltaX);
                    }
                }

                break;
            }

            // A new finger becomes the active pointer and the new origin for deltas.
            case MotionEventCompat.ACTION_POINTER_DOWN:
            {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                m_lastMotionX = x;
                m_activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
            {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // If the active finger lifts, tracking passes to the other of the first two
                // pointers: index 1 when index 0 lifted, otherwise index 0.
                if (pointerId == m_activePointerId)
                {
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    m_activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }

                // The origin is resynced to the active pointer so the next move does not jump.
                m_lastMotionX = MotionEventCompat.getX(
                        ev,
                        MotionEventCompat.findPointerIndex(ev, m_activePointerId));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // A gesture that never became a drag counts as a tap, and half minus a sixth is
                // one third; for width 600, x below 200 goes back a page and x above 400 goes
                // forward, within the first and last page.
                if (!m_isDragging)
                {
                    final int count = m_viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((m_currentPage > 0) && (ev.getX() < halfWidth - sixthWidth))
                    {
                        if (ev.getAction() != MotionEvent.ACTION_CANCEL)
                        {
                            m_viewPager.setCurrentItem(m_currentPage - 1);
                        }
                        return true;
                    } else if ((m_currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth))
                    {
                        if (ev.getAction() != MotionEvent.ACTION_CANCEL)
                        {
                            m_viewPager.setCurrentItem(m_currentPage + 1);
                        }
                        return true;
                    }
                }

                // A drag or a tap in the middle third ends the gesture here and releases any fake
                // drag so the pager can settle.
                m_isDragging = false;
                m_activePointerId = -1;
                if (m_viewPager.isFakeDragging())
                {
                    m_viewPager.endFakeDrag();
                }
                break;
            }
        }

        return true;
    }

    /**
     * Bind the indicator to a ViewPager.
     */
    @Override
    public void setViewPager(ViewPager view)
    {
        // Rebinding the same pager does nothing; otherwise the old pager's listener is cleared
        // before the new pager gets this one.
        if (m_viewPager == view)
        {
            return;
        }
        if (m_viewPager != null)
        {
            //Clear us from the old pager.
            m_viewPager.setOnPageChangeListener(null);
        }
        // The pager must already have an adapter, because drawing and touch handling read its page
        // count.
        if (view.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        m_viewPager = view;
        m_viewPager.setOnPageChangeListener(this);
        invalidate();
        // Fading starts on a later posted pass rather than right away, and only if fading is still
        // on when that pass runs.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_fades)
                {
                    post(m_fadeRunnable);
                }
            }
        });
    }

    @Override
    public void setCurrentItem(int item)
    {
        if (m_viewPager == null)
        {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        m_viewPager.setCurrentItem(item);
        m_currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        m_scrollState = state;

        if (m_listener != null)
        {
            m_listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        m_currentPage = position;
        m_positionOffset = positionOffset;
        if (m_fades)
        {
            // While the pager sits between pages, the bar stays fully opaque and pending fades are
            // cancelled; once the offset is back to zero and no drag is under way, the fade starts
            // after m_fadeDelay.
            if (positionOffsetPixels > 0)
            {
                removeCallbacks(m_fadeRunnable);
                m_paint.setAlpha(0xFF);
            } else if (m_scrollState != ViewPager.SCROLL_STATE_DRAGGING)
            {
                postDelayed(m_fadeRunnable, m_fadeDelay);
            }
        }
        invalidate();

        if (m_listener != null)
        {
            m_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // A selection is applied here only while the pager is idle; during a scroll,
        // onPageScrolled already tracks the page and offset.
        if (m_scrollState == ViewPager.SCROLL_STATE_IDLE)
        {
            m_currentPage = position;
            m_positionOffset = 0;
            invalidate();
            // Runs one fade step at once, and that step schedules the rest while fading is on and
            // alpha is above zero.
            m_fadeRunnable.run();
        }

        if (m_listener != null)
        {
            m_listener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        m_listener = listener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The state must be the SavedState from onSaveInstanceState; any other type fails the
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        m_currentPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = m_currentPage;
        return savedState;
    }
}
