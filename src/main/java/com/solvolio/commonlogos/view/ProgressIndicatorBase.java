package com.solvolio.commonlogos.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.solvolio.commonlogos.R;
import com.solvolio.utility.StringUtility;

import java.util.List;

/**
 * Draws reading progress as a circle (type 0) or a horizontal bar (type 1); subclasses supply the
 * ranges through getPercentageRanges and can veto drawing through canDraw.
 */
public class ProgressIndicatorBase extends View {
    private RectF m_indicatorBounds;
    private RectF m_indicatorOuterBounds;
    private RectF m_labelBounds;
    private Bitmap m_emptyCircle;
    private Bitmap m_filledCircle;
    private Paint m_indicatorPaint;
    private TextPaint m_textPaint;
    // 0 = circle, 1 = bar.
    private int m_indicatorType;
    private int m_indicatorTextColor;
    private float m_indicatorNumberSize;
    private float m_indicatorLabelSize;
    private int m_indicatorUnreadColor;
    private int m_indicatorReadColor;
    private boolean m_indicatorShowLabelText;
    private String m_numberText;// Number text, drawn above the label in the circle.
    private String m_labelText;// Label text, drawn under the number in the circle or under the bar.

    public ProgressIndicatorBase(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ReadingProgressIndicatorStyle);
    }

    public ProgressIndicatorBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute values resolve from the XML attrs first, then the theme's defStyleAttr, then
        // the ReadingProgressIndicator style; every attribute falls back to 0 or false when none
        // of them set it.
        TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.ReadingProgressIndicator,
                        defStyleAttr, R.style.ReadingProgressIndicator);

        try {
            m_indicatorType = a.getInteger(R.styleable.ReadingProgressIndicator_indicatorType, 0);
            m_indicatorTextColor = a.getColor(R.styleable.ReadingProgressIndicator_indicatorTextColor, 0);
            m_indicatorNumberSize =
                    a.getDimension(R.styleable.ReadingProgressIndicator_indicatorNumberSize, 0);
            m_indicatorLabelSize =
                    a.getDimension(R.styleable.ReadingProgressIndicator_indicatorLabelSize, 0);
            m_indicatorUnreadColor =
                    a.getColor(R.styleable.ReadingProgressIndicator_indicatorUnreadColor, 0);
            m_indicatorReadColor =
                    a.getColor(R.styleable.ReadingProgressIndicator_indicatorReadColor, 0);
            m_indicatorShowLabelText =
                    a.getBoolean(R.styleable.ReadingProgressIndicator_indicatorShowLabelText, false);
        }
        finally {
            // The TypedArray is pooled and must be recycled even when a read throws, so this sits
            // in finally.
            a.recycle();
        }

        // init reads m_indicatorTextColor, so it must run after the attributes are loaded.
        init();
    }

    public int getIndicatorType() {
        return m_indicatorType;
    }

    public void setIndicatorType(int value) {
        // Only 0 (circle) and 1 (bar) are valid; anything else throws IllegalArgumentException.
        Preconditions.checkArgument(value == 0 || value == 1);

        if (m_indicatorType != value) {
            m_indicatorType = value;

            // The bounds are computed per type in onSizeChanged, so a type change recomputes them
            // and requests a layout pass as well as a redraw.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            onIndicatorTypeChanged(value);
            invalidate();
            requestLayout();
        }
    }

    public int getIndicatorTextColor() {
        return m_indicatorTextColor;
    }

    public void setIndicatorTextColor(int value) {
        if (m_indicatorTextColor != value) {
            m_indicatorTextColor = value;
            m_textPaint.setColor(value);

            invalidate();
        }
    }

    public float getIndicatorNumberTextSize() {
        return m_indicatorNumberSize;
    }

    public void setIndicatorNumberTextSize(float value) {
        // The value is taken in sp and stored in pixels, so the getter does not return what was
        // passed in.
        m_indicatorNumberSize = computeRawTextSize(value);

        invalidate();
    }

    public float getIndicatorLabelTextSize() {
        return m_indicatorLabelSize;
    }

    public void setIndicatorLabelTextSize(float value) {
        m_indicatorLabelSize = computeRawTextSize(value);

        invalidate();
    }

    public int getIndicatorUnreadColor() {
        return m_indicatorUnreadColor;
    }

    public void setIndicatorUnreadColor(int value) {
        if (m_indicatorUnreadColor != value) {
            m_indicatorUnreadColor = value;

            invalidate();
        }
    }

    public int getIndicatorReadColor() {
        return m_indicatorReadColor;
    }

    public void setIndicatorReadColor(int value) {
        if (m_indicatorReadColor != value) {
            m_indicatorReadColor = value;

            invalidate();
        }
    }

    public boolean getIndicatorShowLabelText() {
        return m_indicatorShowLabelText;
    }

    public void setIndicatorShowLabelText(boolean value) {
        if (m_indicatorShowLabelText != value) {
            m_indicatorShowLabelText = value;
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

            invalidate();
        }
    }

    public String getNumberText() {
        return m_numberText;
    }

    public void setNumberText(String value) {
        // Reference comparison: an equal but distinct string still triggers a redraw, which is
        // harmless.
        if (m_numberText != value) {
            m_numberText = value;

            invalidate();
        }
    }

    public String getLabelText() {
        return m_labelText;
    }

    public void setLabelText(String value) {
        if (m_labelText != value) {
            m_labelText = value;

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!canDraw()) {
            return;
        }

        // The circle path calls isEmpty on the ranges first, so a subclass drawing type 0 must
        // return a non-null list; the bar path loops over the list, so it needs non-null too.
        if (m_indicatorType == 0 && !getPercentageRanges().isEmpty()) {
            drawCircle(canvas);
        }
        else if (m_indicatorType == 1) {
            drawBar(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Adding .0f makes the subtraction float arithmetic; padding larger than the view gives a
        // negative content size.
        float contentW = w + .0f - (getPaddingLeft() + getPaddingRight());
        float contentH = h + .0f - (getPaddingTop() + getPaddingBottom());

        if (m_indicatorType == 0) {
            // Compute the rectangle to draw the progress into.
            float min = Math.min(contentW, contentH);
            // The circle is a square with the smaller content side; padding is applied later by
            // translating the canvas in drawCircle.
            m_indicatorOuterBounds = new RectF(0, 0, min, min);
            m_indicatorBounds = new RectF(0, 0, min, min);

            // Scale the progress image to the resulting rectangle.
            Bitmap scaledFilledCircle =
                Bitmap.createScaledBitmap(m_filledCircle, Math.max(1, (int) m_indicatorBounds.width()), Math.max(1, (int) m_indicatorBounds.height()), false);

            // Define the shader for the scaled progress image.
            BitmapShader shader = new BitmapShader(scaledFilledCircle, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shader is clamped at the bounds size, so drawArc reveals the filled image in
            // exactly the sector being painted.
            m_indicatorPaint.setShader(shader);

            // Define a color filter for the progress image to pick up the app color. 
            PorterDuffColorFilter colorFilter =
                new PorterDuffColorFilter(getResources().getColor(R.color.highlight_color_primary),
                        PorterDuff.Mode.SRC_IN);
            m_indicatorPaint.setColorFilter(colorFilter);

            // The circle texts are centred on centerX; the bar label is left aligned at the
            // label's left edge.
            m_textPaint.setTextAlign(Paint.Align.CENTER);
        }
        else {
            RectF bounds = new RectF(0, 0, contentW, contentH);

            // Offset the content area by the padding.
            bounds.offsetTo(getPaddingLeft(), getPaddingTop());
            RectF barRect = bounds;

            // The bar fills the content area, or only its top sixth when the label is shown below it.
            if (m_indicatorShowLabelText) {
                // The split is measured from the content top; for example, a height of 60 with no
                // top padding makes the bar run from top to y 10 and the label from 10 to 60.
                m_indicatorBounds =
                        new RectF(bounds.left, bounds.top, bounds.right, bounds.top + bounds.height() * 0.16666667f);
                m_labelBounds =
                        new RectF(bounds.left, bounds.top + bounds.height() * 0.16666667f, bounds.right, bounds.bottom);
            }
            else {
                m_indicatorBounds = new RectF(barRect);
            }

            m_indicatorPaint.setStyle(Paint.Style.FILL);
            m_indicatorPaint.setShader(null);
            m_indicatorPaint.setColorFilter(null);
            m_textPaint.setTextAlign(Paint.Align.LEFT);
            m_textPaint.setTextSize(m_indicatorLabelSize);
        }
    }

    protected boolean canDraw() {
        return true;
    }

    protected List<Range<Float>> getPercentageRanges() {
        return null;
    }

    protected void onIndicatorTypeChanged(int newType) {
    }

    private float computeRawTextSize(float textSize) {
        Context context = getContext();
        // getContext should never be null for an attached view; the fallback uses system display
        // metrics.
        Resources resources = (context == null) ? Resources.getSystem() : context.getResources();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, resources.getDisplayMetrics());
    }

    private void drawCircle(Canvas canvas) {
        // Nothing to draw without both circle bitmaps.
        if (m_emptyCircle == null || m_filledCircle == null) {
            return;
        }

        // Take padding into account. 
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // Get the progress started from the top.
        canvas.rotate(-90f, m_indicatorBounds.centerX(), m_indicatorBounds.centerY());

        // Draw the 'background' of the progress circle, ie. the empty one.
        Rect src = new Rect(0, 0, m_emptyCircle.getWidth(), m_emptyCircle.getHeight());
        RectF dest = m_indicatorBounds;
        canvas.drawBitmap(m_emptyCircle, src, dest, null);

        // Draw the progress (read) sections onto the 'background'.
        // The paint's shader is the filled circle, so each sector reveals the corresponding part of it.
        List<Range<Float>> percentageRanges = this.getPercentageRanges();
        if (percentageRanges != null && !percentageRanges.isEmpty()) {
            for (Range<Float> readProgressRate: percentageRanges) {
                // The endpoints are treated as fractions in 0..1; for example, 0.25..0.5 becomes a
                // start of 90 degrees and a sweep of 90.
                float fromy = readProgressRate.lowerEndpoint();
                float toy = readProgressRate.upperEndpoint();

                // The starting angle coming from the position in the document.
                float startAngle = 360f * fromy;

                // The sweep angle coming from the amount of read part of the document.
                float sweepAngle = 360f * (toy - fromy);

                // Ensure a minimum angle for read progress, so it will be visible.
                sweepAngle = (sweepAngle < 2f) ? 2f : sweepAngle;

                // Using the Canvas.drawArc with "true" to also draw vector lines from circle center, to get a circle sector (pizza slice).
                canvas.drawArc(m_indicatorBounds, startAngle, sweepAngle, true, m_indicatorPaint);
            }
        }

        // Restore canvas to no rotation, for horizontal texts.
        canvas.rotate(90f, m_indicatorBounds.centerX(), m_indicatorBounds.centerY());

        // Draw the texts.
        if (!m_indicatorShowLabelText) {
            return;
        }

        // Place the label just below the circle center.
        float y = m_indicatorBounds.centerY() * 1.15f;

        if (!StringUtility.isNullOrEmpty(m_numberText)) {
            m_textPaint.setTextSize(this.m_indicatorNumberSize);

            // With a number present, it sits at 45 percent of the height and the label drops to 70
            // percent; for a 100 px circle, y is 45 and 70.
            float numberY = m_indicatorBounds.height() * 0.45f;
            canvas.drawText(m_numberText, m_indicatorBounds.centerX(), numberY, m_textPaint);
            // Place the label below the number text.
            y = m_indicatorBounds.height() * 0.70f;
        }

        if (!StringUtility.isNullOrEmpty(m_labelText)) {
            m_textPaint.setTextSize(this.m_indicatorLabelSize);

            canvas.drawText(m_labelText, m_indicatorBounds.centerX(), y, m_textPaint);
        }
    }

    private void drawBar(Canvas canvas) {
        float width = m_indicatorBounds.width();
        float leftOffset = m_indicatorBounds.left;

        List<Range<Float>> percentageRanges = this.getPercentageRanges();

        // Draw the sections.
        for (Range<Float> range: percentageRanges) {
            // Offsets are fractions of the width shifted to the bar's left edge; ranges are
            // assumed ascending and non-overlapping, since each section starts its unread gap from
            // the previous end.
            float startOffset = range.lowerEndpoint() * width + m_indicatorBounds.left;
            float endOffset = range.upperEndpoint() * width + m_indicatorBounds.left;
            float sectionWidth = endOffset - startOffset;

            // A one-pixel minimum keeps very short ranges visible.
            if (sectionWidth < 1) {
                sectionWidth = 1;
            }

            // Draw the unread part before the section.
            m_indicatorPaint.setColor(m_indicatorUnreadColor);
            canvas.drawRect(leftOffset, m_indicatorBounds.top, startOffset, m_indicatorBounds.bottom,
                    m_indicatorPaint);

            // Draw the (read) part of the section.
            m_indicatorPaint.setColor(m_indicatorReadColor);
            canvas.drawRect(startOffset, m_indicatorBounds.top, startOffset + sectionWidth,
                    m_indicatorBounds.bottom, m_indicatorPaint);

            // Record the left offset for the next section or the final background to draw into.
            leftOffset = startOffset + sectionWidth;
        }

        // Draw the unread rest of the bar after the last section.
        m_indicatorPaint.setColor(m_indicatorUnreadColor);
        canvas.drawRect(leftOffset, m_indicatorBounds.top, m_indicatorBounds.right, m_indicatorBounds.bottom,
                m_indicatorPaint);

        if (!this.m_indicatorShowLabelText) {
            return;
        }

        if (StringUtility.isNullOrEmpty(this.m_labelText)) {
            return;
        }

        // Draw the label under the progress bar.
        m_textPaint.setTextSize(m_indicatorLabelSize);
        canvas.drawText(m_labelText, m_labelBounds.left, m_labelBounds.centerY() * 1.1f, m_textPaint);
    }

    private void init() {
        m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setColor(m_indicatorTextColor);
        m_textPaint.setTypeface(Typeface.DEFAULT);

        m_indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A failed decode returns null, which makes drawCircle skip drawing.
        m_emptyCircle =
                BitmapFactory.decodeResource(this.getResources(), R.drawable.reading_progress_indicator_circle_empty);
        m_filledCircle =
                BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.reading_progress_indicator_circle_filled);
    }
}
