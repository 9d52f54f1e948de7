package com.solvolio.commonlogos.devotions;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.google.common.collect.Sets;
import com.solvolio.commonlogos.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;

/**
 * Circular progress view. It draws an empty circle, fills a pie arc over it in the highlight
 * color, and can show a percent label.
 */
public class ReadingPlanProgressIndicator extends View
{
	private Paint m_indicatorPaint;
	private RectF m_indicatorBounds; //Rect to hold the image for drawing
	private TextPaint m_textPaint;

	//XML-backed attributes
	private int m_textColor;
	private int m_behindTextColor;
	private float m_textSize;
	private boolean m_textOnRight; //If true, text is right-justified, otherwise it will be centered
	private boolean m_textShown; //This allows for a progress indicator without a text section, so this just shows the image

	//Required for mapping vector to bitmap
	private Rect m_bitmapBounds;
	//Empty image
	private Bitmap m_emptyCircle;
	//Filled image
	private Bitmap m_filledCircle;
	/** Percentage of the circle that has been completed */
	private float m_percentCompleted;
	private String m_labelText;
	/** The text starting position based on whether left or right text is shown */
	private float m_textPosition;

	/** The model behind the progress indicator */
	private ReadingPlanSummary m_readingPlanSummary;
	
	/**
	 * Sample data shown only in the layout editor: 7 of 18 sessions read (about 39%), marked
	 * overdue so the behind color shows.
	 */
	private static final ReadingPlanSummary DUMMY_DATA;

	static {
		DUMMY_DATA = new ReadingPlanSummary(null);
		Set<Integer> sessionIDs = Sets.newHashSet();
		sessionIDs.add(0);
		sessionIDs.add(1);
		sessionIDs.add(2);
		sessionIDs.add(3);
		sessionIDs.add(4);
		sessionIDs.add(5);
		sessionIDs.add(6);
		DUMMY_DATA.totalSessionCount = 18;
		DUMMY_DATA.readSessions = sessionIDs;
		DUMMY_DATA.isPlanOverdue = true;
	}
	
	public ReadingPlanProgressIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.ReadingPlanProgressIndicatorStyle);
	}
	
	public ReadingPlanProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		Resources.Theme theme = context.getTheme();
		TypedArray array = theme.obtainStyledAttributes(
			attrs,
			R.styleable.ReadingPlanProgressIndicator,
			defStyleAttr,
			R.style.ReadingPlanProgressIndicator);

		try
		{
			m_textColor = array.getColor(R.styleable.ReadingPlanProgressIndicator_readingPlanIndicatorTextColor, Color.TRANSPARENT);
			m_behindTextColor = array.getColor(R.styleable.ReadingPlanProgressIndicator_readingPlanIndicatorBehindTextColor, Color.TRANSPARENT);
			m_textSize = array.getDimension(R.styleable.ReadingPlanProgressIndicator_readingPlanIndicatorTextSize, 0f);
			m_textOnRight = array.getBoolean(R.styleable.ReadingPlanProgressIndicator_readingPlanIndicatorTextOnRight, false);
			m_textShown = array.getBoolean(R.styleable.ReadingPlanProgressIndicator_readingPlanIndicatorTextShown, true);
		}
		finally
		{
			array.recycle();
		}

		init();

		// Preview data is applied only in edit mode. At runtime the view stays empty until a
		// summary is set.
		if(this.isInEditMode())
			this.setReadingPlanSummary(DUMMY_DATA);
	}

	//Property getters and setters
	public int getTextColor() { return m_textColor; }
	public void setTextColor(int textColor) {
		if (m_textColor == textColor) return;
		m_textColor = textColor;
		invalidate();
	}

	public int getBehindTextColor() { return m_behindTextColor; }
	public void setBehindTextColor(int textColor) {
		if (m_behindTextColor == textColor) return;
		m_behindTextColor = textColor;
		invalidate();
	}

	public float getTextSize() { return m_textSize; }
	public void setTextSize(float textSize) {
		// The argument is treated as sp and converted to pixels, while getTextSize returns pixels.
		// Passing the getter's value back in converts it a second time.
		m_textSize = computeRawTextSize(textSize);
		invalidate();
	}
	//End property getters and setters
		
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Both bitmaps are null if decoding failed, and then nothing is drawn.
		if(m_emptyCircle != null && m_filledCircle != null) {
			//Set the zero rotation at top rather than the instinctive 9'oclock
			//This defaults to 0, so we need our zero at top, so we rotate -90
			canvas.rotate(-90f, m_indicatorBounds.centerX(), m_indicatorBounds.centerY());
			//Set bit mapbounds to the image's width and height
			m_bitmapBounds.left = 0;
			m_bitmapBounds.top = 0;
			m_bitmapBounds.right = m_emptyCircle.getWidth();
			m_bitmapBounds.bottom = m_emptyCircle.getHeight();
			//Draw the image with the target bounds
			canvas.drawBitmap(m_emptyCircle, m_bitmapBounds, m_indicatorBounds, null);
			// Draw the arc with the actual shader color
			if(Float.compare(m_percentCompleted, 0.005f) >= 0)
			{
				// Sweep angle example: 0.25 completion gives a 90° sweep, which after the -90°
				// rotation runs from 12 to 3 o'clock.
				float sweepAngle = m_percentCompleted * 360.0f;
				canvas.drawArc(m_indicatorBounds, 0, sweepAngle, true, m_indicatorPaint);
			}
			//Reset the canvas rotation
			canvas.rotate(90f, m_indicatorBounds.centerX(), m_indicatorBounds.centerY());

			//Without a summary there is no label to draw
			if(m_textShown && m_readingPlanSummary != null)
			{
				// The baseline sits 20% below the circle's centre, measured from the view top.
				// This includes the top padding.
				float textBaselinePosition = m_indicatorBounds.centerY() * 1.2f;
				m_textPaint.setTextSize(m_textSize);
				m_textPaint.setColor(m_readingPlanSummary.isPlanOverdue ? m_behindTextColor : m_textColor);
				canvas.drawText(m_labelText, m_textPosition, textBaselinePosition, m_textPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		//Compute available width/height
		float horizontalPadding = getPaddingLeft() + getPaddingRight();
		float verticalPadding = getPaddingTop() + getPaddingBottom();
		float availableWidth = w - horizontalPadding;
		float availableHeight = h - verticalPadding;

		//This is a circle, so we need to know which dimension is the smallest
		float diameter = Math.min(availableWidth, availableHeight);

		//Define the image's bounds
		//The bounds can extend beyond the view, which we don't want if the view
		//is rectangular in nature, so, using the smallest dimension, this becomes a square
		m_indicatorBounds = new RectF(0.0f, 0.0f, diameter, diameter);
		//Move the origin to the upper left of the available undercell
		m_indicatorBounds.offsetTo(getPaddingLeft(), getPaddingTop());

		//Create a bitmap representing the circle gradient and assign it to a bitmap shader to use in the Paint
		//Re-map the bitmap to fit within the bounds of the arc
		Bitmap largeCircle = Bitmap.createScaledBitmap(m_filledCircle, Math.max(1, (int)m_indicatorBounds.width()), Math.max(1, (int)m_indicatorBounds.height()), false);
		BitmapShader shader = new BitmapShader(largeCircle, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shaderMatrix = new Matrix();
		shaderMatrix.setTranslate(m_indicatorBounds.left, m_indicatorBounds.top);
		shader.setLocalMatrix(shaderMatrix);
		m_indicatorPaint.setShader(shader);
		// Since we can't change shaders here, just change the input color by filtering the final color with consistent color
		ColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.highlight_color_primary), PorterDuff.Mode.SRC_IN);
		m_indicatorPaint.setColorFilter(colorFilter);

		if(m_textShown)
		{
			if(m_textOnRight)
			{
				m_textPaint.setTextAlign(Paint.Align.RIGHT);
				// Right-aligned text uses the available width, which does not add back the left
				// padding.
				m_textPosition = availableWidth;
			}
			else
			{
				m_textPaint.setTextAlign(Paint.Align.CENTER);
				//Half of the image's width should round nicely for centered text.
				m_textPosition = m_indicatorBounds.centerX();
			}
		}
	}

	public void setReadingPlanSummary(ReadingPlanSummary summary)
	{
		if(summary != null)
		{
			m_percentCompleted = summary.getPercentCompleted();
			
			// Always formatted with the US locale. For example, 0.385 shows as "38%".
			m_labelText = NumberFormat.getPercentInstance(Locale.US).format(m_percentCompleted);
		}
		else
		{
			m_percentCompleted = 0.0f;
			m_labelText = null;
		}
		
		m_readingPlanSummary = summary;

		//Redraw the indicator
		invalidate();
	}

	private float computeRawTextSize(float baseTextSize) {
		Context context = getContext();
		Resources resources = context == null ? Resources.getSystem() : context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, baseTextSize, displayMetrics);
	}

	private void init()
	{
		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.setTextSize(m_textSize);
		m_textPaint.setTypeface(Typeface.DEFAULT);
		
		m_indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//Reused when drawing the empty circle.
		m_bitmapBounds = new Rect();
		//Bitmap used for image mapping
		m_emptyCircle = BitmapFactory.decodeResource(getResources(), R.drawable.reading_progress_indicator_circle_empty);
		//Circle already filled with color, but we only use this as an alpha mask so it doesn't matter
		m_filledCircle = BitmapFactory.decodeResource(getResources(), R.drawable.reading_progress_indicator_circle_filled);
	}
}
