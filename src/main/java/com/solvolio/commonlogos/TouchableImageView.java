/*
 * Shows a bitmap through an image matrix that can be panned, pinched and double-tapped to zoom.
 * Every matrix passed to setImageMatrix is shifted so the image does not drift off the view. A new
 * bitmap, or a size change after an orientation switch or before any matrix was set, builds a
 * centered default matrix that also fixes the scale limits used by pinch and double-tap. The
 * gesture detectors are built in the constructor and exposed through getters so events can be fed
 * to them. Fling flags shared between scrolling and shouldFling let the view's holder take over a
 * horizontal swipe at an image edge.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stock Android ImageView widget with pan and scale gesture attached, as well as  
 * a lot of convenience functions for dealing with scaling and panning.
 */
public class TouchableImageView extends ImageView
{
	private static final String TAG = TouchableImageView.class.getName();

	private RectF m_bitmapRect;
	private float m_maximumScale;
	private float m_minimumScale;
	private int m_lastOrientation;
	/**
	 * Set once a matrix is placed by setCenteredImageMatrix or a size change; onSizeChanged then
	 * keeps the current matrix instead of resetting it.
	 */
	private boolean m_matrixInitialized;
	private final ScaleGestureDetector m_scaleGestureDetector;
	private final GestureDetector m_gestureDetector;
	/**
	 * Toggled by shouldFling at an edge and cleared by onScroll once the image extends past that
	 * edge again.
	 */
	private boolean m_shouldFlingRight;
	private boolean m_shouldFlingLeft;

	public TouchableImageView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setScaleType(ImageView.ScaleType.MATRIX);
		
		m_shouldFlingRight = false;
		m_shouldFlingLeft = false;

		m_gestureDetector = new GestureDetector(context, createGestureDetector());
		m_scaleGestureDetector = new ScaleGestureDetector(context, createScaleGestureDetector());
	}

	/**
	 * Sets the current image matrix for the view, translating it by center of the view.
	 */
	public void setCenteredImageMatrix (Matrix matrix)
	{
		// The argument itself is translated, so the caller's matrix ends up in view coordinates.
		matrix.postTranslate(getWidth() / 2.0f, getHeight() / 2.0f);
		setImageMatrix(matrix);
		m_matrixInitialized = true;
		m_lastOrientation = getContext().getResources().getConfiguration().orientation;
	}

	/**
	 * Returns the centered image matrix.
	 * This function is a helper function to conveniently work with matrices in the center of the view.
	 */
	public Matrix getCenteredImageMatrix ()
	{
		Matrix matrix = new Matrix(getImageMatrix());
		// Undoes the half-size shift of setCenteredImageMatrix, so the origin is the view's
		// center.
		matrix.postTranslate(-getWidth() / 2.0f, -getHeight() / 2.0f);
		return matrix;
	}
	
	public GestureDetector getGestureDetector ()
	{
		return m_gestureDetector;
	}
	
	public ScaleGestureDetector getScaleGestureDetector()
	{
		return m_scaleGestureDetector;
	}

	/**
	 * Sets the image bitmap for the view, replacing whatever might have been 
	 * previously present. This function also resets the transformation matrix 
	 * to default one. Adjust matrix manually after calling this function 
	 * if you do not like the default one.
	 *
	 * @param image Bitmap to be set.
	 */
	@Override
	public void setImageBitmap (Bitmap image)
	{
		super.setImageBitmap(image);

		if (image == null)
		{
			m_bitmapRect = null;
		}
		else
		{
			// A new bitmap clears both fling flags and gets the default fit-and-center matrix,
			// which also resets the scale limits.
			m_shouldFlingRight = false;
			m_shouldFlingLeft = false;
			m_bitmapRect = new RectF(0, 0, image.getWidth(), image.getHeight());
			setDefaultMatrix(getWidth(), getHeight());
		}
	}
	
	/**
	 * Returns true if the user has scrolled the image horizontally to the left bound
	 * or right bound. This is usually done to check if we should horizontally fling
	 * the view, meaning we should transfer the forces to whoever is holding the individual
	 * views, e.g. ViewFlipper. 
	 */
	public boolean shouldFling ()
	{
		Matrix matrix = new Matrix(getImageMatrix());
		int width = getWidth();
		int height = getHeight();
		RectF imageRect = new RectF(m_bitmapRect);
		matrix.mapRect(imageRect);

		RectF viewRect = new RectF(0, 0, width, height);

		// An image no wider than the view can't pan horizontally, so every call passes the swipe
		// on.
		if (imageRect.width() <= viewRect.width())
			return true;

		if (imageRect.right <= viewRect.right)
		{
			m_shouldFlingLeft = false;
			// At the right edge the first call sets the flag and returns false, and the next
			// clears it and returns true. The second swipe against the edge passes on. The left
			// edge works the same way.
			m_shouldFlingRight = !m_shouldFlingRight;
			return !m_shouldFlingRight;
		}
		else if (imageRect.left >= viewRect.left)
		{
			m_shouldFlingRight = false;
			m_shouldFlingLeft = !m_shouldFlingLeft;
			return !m_shouldFlingLeft;
		}

		return false;
	}

	/**
	 * Sets the image matrix for the view, adjusting it so it stays within bounds.
	 */
	@Override
	public void setImageMatrix (Matrix matrix)
	{
		Matrix adjustedMatrix = new Matrix(matrix);

		int width = getWidth();
		int height = getHeight();

		// Before layout, or with no bitmap, the matrix is applied unchanged.
		if (width > 0 && height > 0 && m_bitmapRect != null)
		{
			RectF imageRect = new RectF(m_bitmapRect);
			adjustedMatrix.mapRect(imageRect);

			RectF viewRect = new RectF(0, 0, width, height);

			float dx = 0.0f;
			float dy = 0.0f;

			// If the image is wider than the view, any gap at the left or right edge is closed. In
			// a 100-wide view an image mapped to 10..210 gives dx 10, and translating by -10 moves
			// it to 0..200.
			if (imageRect.width() > viewRect.width())
			{
				if (imageRect.left > viewRect.left)
				{
					dx += imageRect.left - viewRect.left;
				}
				else if (imageRect.right < viewRect.right)
				{
					dx += imageRect.right - viewRect.right;
				}
			}
			else
			{
				// If the image is no wider than the view, it is kept inside. An image at -20..30
				// in a 100-wide view gives dx -20 and moves to 0..50. Vertical clamping below
				// follows the same two rules.
				if (imageRect.right > viewRect.right)
				{
					dx += imageRect.right - viewRect.right;
				}
				else if (imageRect.left < viewRect.left)
				{
					dx += imageRect.left - viewRect.left;
				}
			}

			if (imageRect.height() > viewRect.height())
			{
				if (imageRect.top > viewRect.top)
				{
					dy += imageRect.top - viewRect.top;
				}
				else if (imageRect.bottom < viewRect.bottom)
				{
					dy += imageRect.bottom - viewRect.bottom;
				}
			}
			else
			{
				if (imageRect.bottom > viewRect.bottom)
				{
					dy += imageRect.bottom - viewRect.bottom;
				}
				else if (imageRect.top < viewRect.top)
				{
					dy += imageRect.top - viewRect.top;
				}
			}

			if (dx != 0 || dy != 0)
				adjustedMatrix.postTranslate(-dx, -dy);
		}

		super.setImageMatrix(adjustedMatrix);
	}

	/**
	 * Called when the view size is changed.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (w != oldw || h != oldh)
		{
			int currentOrientation = getContext().getResources().getConfiguration().orientation;

			// In the same orientation the zoom is kept, and the image moves by half the size
			// change so its offset from the center holds. After an orientation switch, or with no
			// matrix set yet, the default matrix is rebuilt.
			if (m_matrixInitialized && m_lastOrientation == currentOrientation)
			{
				Matrix newMatrix = getImageMatrix();
				newMatrix.postTranslate(-oldw / 2.0f, -oldh / 2.0f);
				newMatrix.postTranslate(w / 2.0f, h / 2.0f);
				setImageMatrix(newMatrix);
			}
			else if (m_bitmapRect != null)
			{
				setDefaultMatrix(w, h);	
				m_matrixInitialized = true;
			}
			
			m_lastOrientation = currentOrientation;
		}
	}
	
	private void adjustScaleToLimits (float focusX, float focusY)
	{
		int width = getWidth();

		if (width <= 0 || m_bitmapRect == null || m_bitmapRect.width() <= 0)
			return;

		Matrix matrix = new Matrix(getImageMatrix());
		RectF imageRect = new RectF(m_bitmapRect);
		matrix.mapRect(imageRect);
		boolean scaleNeeded = false;

		// Scale is the mapped width over the bitmap width. With a maximum of 2 and a current scale
		// of 3 the factor is 2/3, bringing it back to 2 around the focus point.
		float currentScale = imageRect.width() / m_bitmapRect.width();
		float scaleFactor = 0.0f;

		if (currentScale > m_maximumScale)
		{
			scaleFactor = m_maximumScale / currentScale;
			scaleNeeded = true;
		}
		else if (currentScale < m_minimumScale)
		{
			scaleFactor = m_minimumScale / currentScale;
			scaleNeeded = true;
		}

		if (scaleNeeded)
		{
			// When scale is adjusted, we scale the view around the given focus point.

			matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			setImageMatrix(matrix);
		}
	}
	
	private GestureDetector.OnGestureListener createGestureDetector ()
	{
		return new GestureDetector.SimpleOnGestureListener(){
			
			@Override
			public boolean onSingleTapConfirmed (MotionEvent e)
			{
				performClick();
				return false;
			}

			@Override
			public boolean onDoubleTap (MotionEvent e)
			{
				int width = getWidth();
				int height = getHeight();
				
				if (width <= 0 || m_bitmapRect == null || m_bitmapRect.width() <= 0)
					return false;

				Matrix matrix = new Matrix(getImageMatrix());
				RectF imageRect = new RectF(m_bitmapRect);
				matrix.mapRect(imageRect);
				float scale = imageRect.width() / m_bitmapRect.width();
				// Picks whichever limit is farther from the current scale, measured as a ratio.
				// With limits 0.5 and 2 at scale 0.5 the ratios are 1 and 4, so it zooms to 2. At
				// scale 2 they are 4 and 1, so it returns to 0.5. The zoom is around the view's
				// center.
				float maximumScaleRatio = scale < m_minimumScale ? m_minimumScale / scale : scale / m_minimumScale;
				float minimumScaleRatio = scale < m_maximumScale ? m_maximumScale / scale : scale / m_maximumScale;
				float destinationScale = maximumScaleRatio > minimumScaleRatio ? m_minimumScale : m_maximumScale;
				float scaleFactor = destinationScale / scale;

				RectF viewRect = new RectF(0, 0, width, height);

				matrix.postScale(scaleFactor, scaleFactor, viewRect.centerX(), viewRect.centerY());
				setImageMatrix(matrix);
				return true;
			}

			@Override
			public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (m_bitmapRect == null)
					return false;

				Matrix matrix = new Matrix(getImageMatrix());
				RectF imageRect = new RectF(m_bitmapRect);
				matrix.mapRect(imageRect);

				// Pans only when zoomed past the minimum scale, but the event still counts as
				// handled.
				if (imageRect.width() / m_bitmapRect.width() > m_minimumScale)
				{
					int width = getWidth();
					int height = getHeight();
					RectF viewRect = new RectF(0, 0, width, height);

					// Moving away from an edge clears that edge's fling flag, so shouldFling again
					// needs two calls there.
					if (imageRect.left < viewRect.left)
					{
						m_shouldFlingLeft = false;
					}
					if (imageRect.right > viewRect.right)
					{
						m_shouldFlingRight = false;
					}
					
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}

				return true;
			}

			@Override
			public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// Horizontal flings are only logged and reported as handled.
				if (Math.abs(velocityX) > Math.abs(velocityY))
				{
					if (velocityX < 0)
					{
						Log.d(TAG, "Flinging left");
						return true;
					}
					else if (velocityX > 0)
					{
						Log.d(TAG, "Flinging right");
						return true;
					}
				}

				return false;
			}
		};
	}

	private ScaleGestureDetector.OnScaleGestureListener createScaleGestureDetector ()
	{
		return new ScaleGestureDetector.OnScaleGestureListener() {
			private PointF m_lastFocus;

			@Override
			public void onScaleEnd (ScaleGestureDetector detector)
			{
				// Skips clamping if onScale never ran during this gesture.
				if (m_lastFocus != null)
				{
					adjustScaleToLimits(m_lastFocus.x, m_lastFocus.y);
					m_lastFocus = null;
				}
			}

			@Override
			public boolean onScaleBegin (ScaleGestureDetector detector)
			{
				return true;
			}

			@Override
			public boolean onScale (ScaleGestureDetector detector)
			{
				if (m_bitmapRect == null)
					return false;

				float scaleFactor = detector.getScaleFactor();
				Matrix newMatrix = new Matrix(getImageMatrix());
				// Each step applies the incremental factor around the current focus with no
				// limits, so a pinch may overshoot. onScaleEnd clamps it back.
				newMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(newMatrix);
				
				if (m_lastFocus == null)
					m_lastFocus = new PointF(detector.getFocusX(), detector.getFocusY());
				else
					m_lastFocus.set(detector.getFocusX(), detector.getFocusY());

				return true;
			}
		};
	}

	private void setDefaultMatrix (int width, int height)
	{
		Matrix newMatrix = new Matrix();

		if (m_bitmapRect != null)
		{
			// This is the scale that fits the whole bitmap, capped at 1 so small bitmaps are not
			// enlarged. A 2000x1000 bitmap in a 1000x800 view gets 0.5 and sits at 0..1000 by
			// 150..650. A 400x300 one keeps scale 1, centered. The maximum is fixed at 2.
			float scale = Math.min(width / m_bitmapRect.width(), height / m_bitmapRect.height());
			m_maximumScale = 2.0f;
			m_minimumScale = Math.min(1.0f, scale);
			// The bitmap's center is moved to the origin, scaled there, then moved to the view's
			// center.
			newMatrix.postTranslate(-m_bitmapRect.width() / 2.0f, -m_bitmapRect.height() / 2.0f);
			newMatrix.postScale(m_minimumScale, m_minimumScale);
			newMatrix.postTranslate(width / 2.0f, height / 2.0f);
		}

		setImageMatrix(newMatrix);
	}

}
