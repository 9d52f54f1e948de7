/*
 * Draws one circle per page along a row or column, plus a solid circle marking the current page,
 * and follows a ViewPager through its page-change callbacks. The constructor reads colors, stroke,
 * radius, orientation, centering and snap from style attributes, falling back to resource
 * defaults, and the setters change these later. onPageScrolled, onPageSelected and
 * onPageScrollStateChanged update the current item, scroll offset and snap page, and onDraw reads
 * them. onMeasure sizes the view for circles of diameter two radii with a one-radius gap between
 * them, and SavedState carries the current page across save and restore.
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
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.JellyBeanUtility;

/**
 * Draws circles (one for each view). The current view is filled in with a solid color.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener
{
    /**
     * Fills the inside of every page circle; onDraw skips it when its alpha is 0.
     */
    private final Paint m_paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outlines every page circle; onDraw skips it when its stroke width is not positive.
     */
    private final Paint m_paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the current-page circle at the full radius, drawn after and over the page circles.
     */
    private final Paint m_paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds LinearLayout.HORIZONTAL or VERTICAL; setOrientation rejects other values, but the
     * constructor stores the attribute as read.
     */
    private int m_orientation;
    /**
     * When true, onDraw moves the row toward the middle of the padded long axis; otherwise the
     * first circle starts at the leading padding.
     */
    private boolean m_centered;
    /**
     * When true, the fill circle jumps between pages on selection instead of sliding with the
     * scroll offset.
     */
    private boolean m_snap;

    /**
     * Radius in pixels; it also sets the spacing, because circle centers are three radii apart.
     */
    private float m_radius;
    /**
     * With a count of 0, onDraw draws nothing.
     */
    private int m_itemCount;
    /**
     * Page the fill circle starts from; onDraw moves it back to the last page if it is past the
     * end.
     */
    private int m_currentItem;

    /**
     * Fraction of the way from m_currentItem toward the next page, set by onPageScrolled and used
     * only when snap is off.
     */
    private float m_pageOffset;
    /**
     * Page the fill sits on in snap mode; only onPageSelected and state restore change it.
     */
    private int m_snapPage;
    /**
     * Last scroll state reported by the pager, read by onPageSelected.
     */
    private int m_scrollState;

    /**
     * Uses the circlePageIndicatorStyle theme attribute as the default style.
     */
    public CircleIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.circlePageIndicatorStyle);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // In the layout editor, resources and attributes are not read, so the paints keep their
        // defaults and the radius stays 0.
        if (isInEditMode())
            return;

        // These defaults apply to any attribute that is absent from the XML and the style.
        Resources res = getResources();
        int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        m_centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        m_orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);

        m_paintPageFill.setStyle(Paint.Style.FILL);
        m_paintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));

        m_paintStroke.setStyle(Paint.Style.STROKE);
        m_paintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        m_paintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));

        m_paintFill.setStyle(Paint.Style.FILL);
        m_paintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));

        m_radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);

        m_snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null)
            JellyBeanUtility.setBackground(this, background);

        // The TypedArray must be recycled only after every attribute has been read from it.
        a.recycle();
    }

    /**
     * Paint-only and position-only setters just redraw, because they do not change the view's
     * measured shape.
     */
    public void setCentered(boolean centered)
    {
        m_centered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor)
    {
        m_paintPageFill.setColor(pageColor);
        invalidate();
    }

    public int getPageColor()
    {
        return m_paintPageFill.getColor();
    }

    public void setFillColor(int fillColor)
    {
        m_paintFill.setColor(fillColor);
        invalidate();
    }

    public int getFillColor()
    {
        return m_paintFill.getColor();
    }

    /**
     * Orientation changes which axis is long, so the view needs a new measure pass, not only a
     * redraw.
     */
    public void setOrientation(int orientation)
    {
        switch(orientation)
        {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
            {
                m_orientation = orientation;
                requestLayout();
                break;
            }

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation()
    {
        return m_orientation;
    }

    public void setStrokeColor(int strokeColor)
    {
        m_paintStroke.setColor(strokeColor);
        invalidate();
    }

    public int getStrokeColor()
    {
        return m_paintStroke.getColor();
    }

    public void setStrokeWidth(float strokeWidth)
    {
        m_paintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth()
    {
        return m_paintStroke.getStrokeWidth();
    }

    public void setRadius(float radius)
    {
        m_radius = radius;
        invalidate();
    }

    public float getRadius()
    {
        return m_radius;
    }

    public void setSnap(boolean snap)
    {
        m_snap = snap;
        invalidate();
    }

    /**
     * Example with radius 10, three items, width 200, no padding and centering on: longOffset is
     * 10 + 100 - 45 = 65, so the centers fall at 65, 95 and 125.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (m_itemCount == 0)
            return;

        // This frame draws nothing; setCurrentItem moves the item to the last page, and its
        // invalidate schedules another draw.
        if (m_currentItem >= m_itemCount)
        {
            setCurrentItem(m_itemCount - 1);
            return;
        }

        final int longSize;
        final int longPaddingBefore;
        final int longPaddingAfter;
        final int shortPaddingBefore;

        // The long axis is the one the circles line up along; on the short axis only the leading
        // padding is used.
        if (m_orientation == LinearLayout.HORIZONTAL)
        {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        }
        else
        {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        final float threeRadius = m_radius * 3;
        // Each center sits one radius inside the leading padding on the short axis.
        final float shortOffset = shortPaddingBefore + m_radius;
        float longOffset = longPaddingBefore + m_radius;

        if (m_centered)
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2f) - ((m_itemCount * threeRadius) / 2f);

        float dX;
        float dY;

        float strokeWidth = m_paintStroke.getStrokeWidth();
        float halfStrokeWidth = strokeWidth / 2.0f;

        //The stroke is centered on its circle, so both radii are pulled in to stay within m_radius
        float strokeRadius = m_radius - halfStrokeWidth;
        // The fill sits inside the stroke's inner edge; with radius 10 and stroke 2, the stroke is
        // drawn at 9 and covers 8 to 10, and the fill radius is 8.
        float pageFillRadius = strokeRadius - halfStrokeWidth;

        //Draw stroked circles
        for (int iLoop = 0; iLoop < m_itemCount; iLoop++)
        {
            // Circle i is i * 3 radii further along the long axis from the first center.
            float drawLong = longOffset + (iLoop * threeRadius);

            if (m_orientation == LinearLayout.HORIZONTAL)
            {
                dX = drawLong;
                dY = shortOffset;
            }
            else
            {
                dX = shortOffset;
                dY = drawLong;
            }

            //Only paint fill if not completely transparent
            if (m_paintPageFill.getAlpha() > 0)
                canvas.drawCircle(dX, dY, pageFillRadius, m_paintPageFill);

            //Only paint stroke if a stroke width was non-zero
            if (strokeWidth > 0)
                canvas.drawCircle(dX, dY, strokeRadius, m_paintStroke);
        }

        //Draw the filled circle according to the current scroll
        float cx = m_snap ? m_snapPage * threeRadius : m_currentItem * threeRadius;
        // With snap off, the fill slides with the scroll: for item 1, offset 0.5 and radius 10, cx
        // = 30 + 15 = 45, halfway between the second and third circles.
        if (!m_snap)
            cx += m_pageOffset * threeRadius;
        if (m_orientation == LinearLayout.HORIZONTAL)
        {
            dX = longOffset + cx;
            dY = shortOffset;
        }
        else
        {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        // The current-page circle uses the full radius, so it covers the page circle's stroke
        // beneath it.
        canvas.drawCircle(dX, dY, m_radius, m_paintFill);
    }

    /**
     * Only stores the count; no redraw or relayout is requested here.
     */
    public void setItemCount(int count)
    {
        m_itemCount = count;
    }

    public int getCurrentItem()
    {
        return m_currentItem;
    }

    /**
     * Subclasses may override this; onDraw calls it to pull an out-of-range item back to the last
     * page.
     */
    public void setCurrentItem(int item)
    {
        m_currentItem = item;
        invalidate();
    }

    /**
     * Kept so onPageSelected can tell whether the pager is still settling.
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {
        m_scrollState = state;
    }

    /**
     * The pager gives the leftmost visible page and the offset toward the next one; both are
     * stored even in snap mode, where onDraw ignores the offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        m_currentItem = position;
        m_pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position)
    {
        // With snap off during a scroll, the selection is ignored because onPageScrolled already
        // moves the fill; in snap mode or when idle, both pages jump to the selected one.
        if (m_snap || (m_scrollState == ViewPager.SCROLL_STATE_IDLE))
        {
            m_currentItem = position;
            m_snapPage = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The long axis gets the content-based size and the short axis gets one diameter.
        if (m_orientation == LinearLayout.HORIZONTAL)
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        else
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
    }

    private int measureLong(int measureSpec)
    {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the given size; otherwise the size is padding plus n diameters and n - 1
        // one-radius gaps plus 1, capped by AT_MOST. With radius 10 and 3 items: 60 + 20 + 1 = 81.
        if (specMode == MeasureSpec.EXACTLY)
            result = specSize;
        else
        {
            //Calculate the width according the views count
            result = (int)((m_orientation == LinearLayout.HORIZONTAL
                    ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom())
                    + (m_itemCount * 2 * m_radius) + (m_itemCount - 1) * m_radius + 1);

            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }

        return result;
    }

    private int measureShort(int measureSpec)
    {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Without EXACTLY, the short side is one diameter plus padding plus 1, so radius 10 gives
        // 21 before padding.
        if (specMode == MeasureSpec.EXACTLY)
            result = specSize;
        else
        {
            //Measure the height
            result = (int)(2 * m_radius + (m_orientation == LinearLayout.HORIZONTAL
                    ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight()) + 1);

            //Respect AT_MOST value if that was what is called
            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }

        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The cast expects the Parcelable produced by onSaveInstanceState below.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        m_currentItem = savedState.currentPage;
        // Both pages are set, so the fill shows the saved page whether or not snap is on.
        m_snapPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the current page is saved; colors, radius and the other settings come from
        // attributes again on recreation.
        savedState.currentPage = m_currentItem;
        return savedState;
    }

    private static class SavedState extends BaseSavedState
    {
        int currentPage;

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Used by CREATOR; it reads the fields in the same order writeToParcel writes them.
         */
        private SavedState(Parcel in)
        {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The superclass state is written first, matching the read order in the Parcel
            // constructor.
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>()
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
    }
}
