/*
 * Hosts a TextureView that an external renderer paints through the beginDraw/endDraw pair, with a
 * transparent selection overlay and live text input views stacked on top of it. The draw pair, the
 * surface callbacks and the saved-bitmap repaint all synchronize on this view, so m_canDraw and
 * m_isResourceDrawing change together between the render thread and the UI thread. Input fields
 * reported during a draw are collected, then matched against the attached ones on the UI thread
 * after endDraw. Scrolling, clamping and scrollbar metrics go through the current Flinger, whose
 * vertical provider can be swapped for a custom one. When measuring changes the texture size, the
 * old frame is copied and repainted so the surface is not blank until the next render.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.android.LengthUtility;

import java.util.List;

public final class ResourceView extends ViewGroup implements ResourceDisplayRenderer
{
	public interface OnSizeChangedCallback
	{
		public void onSizeChanged(View sender, int newWidth, int newHeight);
	}

	private static final String TAG = "ResourceView";
	private static boolean LOGGING = false;

	private TextureView m_textureView;
	private String m_resourceId;
	private String m_resourceVersion;
	private Paint m_textureViewPaint;
	private Bitmap m_previousBitmap;
	/**
	 * Texture size at the last snapshot; saveCurrentBitmap compares against it so a bitmap is
	 * copied only when the size actually changes.
	 */
	private int m_currentTextureWidth;
	private int m_currentTextureHeight;
	private OnSizeChangedCallback m_resourceViewListener;
	private UserInputListener m_userInputListener;

	/**
	 * True only while the surface exists: set in onSurfaceTextureAvailable once a canvas could be
	 * locked, cleared on destruction. Read and written under this view's monitor.
	 */
	private boolean m_canDraw;
	/**
	 * Set between beginDraw and endDraw; drawSavedBitmap checks it so it never locks the canvas
	 * the renderer already holds.
	 */
	private boolean m_isResourceDrawing;
	/**
	 * Canvas locked by the latest beginDraw, or null; endDraw posts this one rather than the
	 * argument it receives.
	 */
	private Canvas m_textureCanvas;
	private boolean m_isSizeAdjustedToContents;
	private int m_bitmapPaddingLeftRight;
	private int m_bitmapPaddingTopBottom;
	private boolean m_autonomousRedraw;

	/**
	 * Upper bound on the texture width in onMeasure. It starts at 0, so a positive value must be
	 * set before layout or the content width measures as 0.
	 */
	private int m_maxResourceWidth;
	private SettingsModel m_settingsModel;
	/**
	 * Fields currently attached as child views; replaced as a whole after each reconciliation.
	 */
	private List<ResourceViewTextInputFieldBase> m_textInputFields;
	/**
	 * Fields collected by addInputField during the draw in progress; beginDraw replaces the list
	 * each time.
	 */
	private List<ResourceViewTextInputFieldBase> m_pendingTextInputFields;

	private ResourceSelectionView m_selectionView;

	/**
	 * Default scroll callback. View.scrollBy goes through scrollTo, so the clamping in this
	 * class's scrollTo applies.
	 */
	private final Flinger.OnScrollByCallback m_viewScrollByCallback =
			new Flinger.OnScrollByCallback()
			{
		@Override
		public void scrollBy(int dx, int dy, boolean animated, boolean toContent)
		{
			ResourceView.this.scrollBy(dx, dy);
		}

		@Override
		public void completeScroll()
		{
		}
	};

	/**
	 * Extent and offset call the View implementations through ResourceView.super, because this
	 * class's own overrides forward to the Flinger's provider and would loop back here. The range
	 * is the texture height plus top and bottom padding.
	 */
	private final Flinger.VerticalScrollProvider m_viewVerticalScrollProvider =
			new Flinger.VerticalScrollProvider()
			{
		@Override
		public int computeVerticalScrollExtent()
		{
			return ResourceView.super.computeVerticalScrollExtent();
		}

		@Override
		public int computeVerticalScrollOffset()
		{
			return ResourceView.super.computeVerticalScrollOffset();
		}

		@Override
		public int computeVerticalScrollRange()
		{
			return m_textureView.getHeight() + getPaddingTop() + getPaddingBottom();
		}
	};

	/**
	 * Horizontal counterpart: the range is the texture width plus left and right padding, and
	 * extent and offset use the View defaults for the same reason as the vertical provider.
	 */
	private final Flinger.HorizontalScrollProvider m_viewHorizontalScrollProvider =
			new Flinger.HorizontalScrollProvider()
			{
		@Override
		public int computeHorizontalScrollRange()
		{
			return m_textureView.getWidth() + getPaddingLeft() + getPaddingRight();
		}

		@Override
		public int computeHorizontalScrollOffset()
		{
			return ResourceView.super.computeHorizontalScrollOffset();
		}

		@Override
		public int computeHorizontalScrollExtent()
		{
			return ResourceView.super.computeHorizontalScrollExtent();
		}
	};

	private Flinger m_flinger;

	private final TextureView.SurfaceTextureListener m_surfaceTextureListener =
			new TextureView.SurfaceTextureListener()
			{
		// Paints the background into the new surface before enabling drawing, then repaints any
		// saved snapshot and notifies the size listener through updateSize.
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
				int width, int height)
		{
			synchronized(ResourceView.this)
			{
				Canvas canvas = m_textureView.lockCanvas();
				if(canvas != null)
				{
					getBackground().draw(canvas);
					m_canDraw = true;
				}

				m_textureView.unlockCanvasAndPost(canvas);
				updateSize(m_textureView.getWidth(), m_textureView.getHeight());
			}
		}

		// Uses the measured size, which onMeasure set from the padded and capped content area.
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
				int width, int height)
		{
			updateSize(m_textureView.getMeasuredWidth(), m_textureView.getMeasuredHeight());
		}

		// Clears m_canDraw under the same monitor as beginDraw, so no new draw starts after this
		// returns. Returning true lets the TextureView release the SurfaceTexture.
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
		{
			synchronized(ResourceView.this)
			{
				Log.d(TAG, hashCode() + " onSurfaceTextureDestroyed");
				m_canDraw = false;
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface)
		{
		}
	};

	public ResourceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public void setOnSizeChangedCallback(OnSizeChangedCallback listener)
	{
		m_resourceViewListener = listener;
	}

	public void setUserInputListener(UserInputListener listener)
	{
		m_userInputListener = listener;
	}

	public void setSelectionDrawingInfo(SelectionDrawingInfo selectionDrawingInfo)
	{
		m_selectionView.setSelectionDrawingInfo(selectionDrawingInfo);
	}

	/**
	 * The id and version are handed to the listener whenever an input field is loaded.
	 */
	public void setResourceId(String resourceId, String resourceVersion)
	{
		m_resourceId = resourceId;
		m_resourceVersion = resourceVersion;
	}

	public String getResourceId()
	{
		return m_resourceId;
	}

	/**
	 * Must be paired with endDraw; a second call before endDraw throws. Returns null when the
	 * surface is not available, and then nothing changes except that the stored canvas becomes
	 * null.
	 */
	@Override
	public synchronized Canvas beginDraw()
	{
		if(m_isResourceDrawing)
		{
			throw new IllegalStateException();
		}

		Canvas canvas = null;
		if(m_canDraw)
		{
			m_isResourceDrawing = true;
			// Fresh list for this draw; endDraw hands it off, so fields from earlier draws never
			// mix in.
			m_pendingTextInputFields = Lists.newArrayList();
			canvas = m_textureView.lockCanvas();

			if(LOGGING)
			{
				Log.v(TAG, "Starting native draw -- canvas = " + m_textureCanvas);
			}
		}
		m_textureCanvas = canvas;
		return canvas;
	}

	/**
	 * Meant to be called between beginDraw and endDraw so the field lands in the current pending
	 * list. Without a listener the field is dropped.
	 */
	@Override
	public void addInputField(Rect rect, String inputId, String hintText, boolean multiline)
	{
		if(LOGGING)
		{
			Log.v(TAG, "Adding input field for rect=" + rect + ", id=" + inputId);
		}

		if(m_userInputListener != null)
		{
			ResourceViewTextInputFieldBase inputField =
					m_userInputListener.loadUserInputField(rect, m_resourceId, m_resourceVersion,
							inputId, hintText, multiline);
			m_pendingTextInputFields.add(inputField);
		}
	}

	/**
	 * Posting happens under the monitor. Reconciliation is deferred to the UI thread with post
	 * because it adds and removes child views.
	 */
	@Override
	public void endDraw(Canvas canvas)
	{
		synchronized (this)
		{
			if (LOGGING)
			{
				Log.v(TAG,
						"Ending native draw to canvas " +
								canvas + ", active = " + m_textureCanvas);
			}

			m_isResourceDrawing = false;
			if (m_canDraw)
			{
				// Posting is skipped if the surface was destroyed mid-draw.
				m_textureView.unlockCanvasAndPost(m_textureCanvas);
			}
		}

		// Captured before posting so a following beginDraw, which replaces the field, cannot
		// change what this runnable reconciles.
		final List<ResourceViewTextInputFieldBase> pendingFields = m_pendingTextInputFields;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				onNativeDrawCompleted(false, pendingFields);
			}
		});
	}

	@Override
	public synchronized boolean canDraw()
	{
		return m_canDraw;
	}

	/**
	 * Reports the texture's screen position, which differs from this view's by the padding and the
	 * centering offset.
	 */
	@Override
	public void getLocationOnScreen(int[] location)
	{
		m_textureView.getLocationOnScreen(location);
	}

	/**
	 * Display size is the laid-out texture, that is, the content area after padding and the
	 * maximum width cap.
	 */
	@Override
	public int getDisplayWidth()
	{
		return m_textureView.getWidth();
	}

	@Override
	public int getDisplayHeight()
	{
		return m_textureView.getHeight();
	}

	public Flinger getFlinger()
	{
		return m_flinger;
	}

	/**
	 * Only a change of vertical provider rebuilds the Flinger; the running fling is stopped first
	 * so the old instance stops scrolling. The horizontal provider is always this view's own.
	 */
	private void setFlinger(Flinger.VerticalScrollProvider provider,
			Flinger.OnScrollByCallback callback)
	{
		if(provider != m_flinger.verticalScrollProvider)
		{
			m_flinger.forceStopFling();
			m_flinger = new Flinger(getContext(), m_viewHorizontalScrollProvider, provider, callback);
		}
	}


	/**
	 * Values come from updateBitmapPadding; left equals right and top equals bottom.
	 */
	@Override
	public int getBitmapPaddingLeft()
	{
		return m_bitmapPaddingLeftRight;
	}

	@Override
	public int getBitmapPaddingRight()
	{
		return m_bitmapPaddingLeftRight;
	}

	@Override
	public int getBitmapPaddingTop()
	{
		return m_bitmapPaddingTopBottom;
	}

	@Override
	public int getBitmapPaddingBottom()
	{
		return m_bitmapPaddingTopBottom;
	}

	/**
	 * Invalidates only on an actual change.
	 */
	public void setAdjustSizeToContents(boolean isSizeAdjustedToContents)
	{
		if(m_isSizeAdjustedToContents != isSizeAdjustedToContents)
		{
			m_isSizeAdjustedToContents = isSizeAdjustedToContents;
			invalidate();
		}
	}

	public void clearCustomScrollProvider()
	{
		setFlinger(m_viewVerticalScrollProvider, m_viewScrollByCallback);
	}

	public void setCustomVerticalScrollProvider(Flinger.VerticalScrollProvider provider,
			Flinger.OnScrollByCallback onScrollBy)
	{
		setFlinger(provider, onScrollBy);
	}

	@Override
	public boolean isSizeAdjustedToContents()
	{
		return m_isSizeAdjustedToContents;
	}

	/**
	 * Full inner width of this view, not capped by the maximum resource width.
	 */
	@Override
	public int getMinimumDisplayWidth()
	{
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	public boolean getAutonomousRedraw()
	{
		return m_autonomousRedraw;
	}

	@Override
	public void setAutonomousRedraw(boolean autonomousRedraw)
	{
		m_autonomousRedraw = autonomousRedraw;
	}

	public int getMaxResourceWidth()
	{
		return m_maxResourceWidth;
	}

	public void setMaxResourceWidth(int maxResourceWidth)
	{
		m_maxResourceWidth = maxResourceWidth;
	}

	@Override
	public void setDisplaySize(int width, int height)
	{
		updateSize(width, height);
	}

	/**
	 * Clamps each axis to the range 0 to the Flinger's maximum; for example x = 500 with maxX =
	 * 300 becomes 300, and y = -20 becomes 0.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		if(x < 0)
		{
			x = 0;
		}
		else
		{
			int maxX = m_flinger.getMaxScrollX();
			if(x > maxX)
			{
				x = maxX;
			}
		}

		if(y < 0)
		{
			y = 0;
		}
		else
		{
			int maxY = m_flinger.getMaxScrollY();
			if(y > maxY)
			{
				y = maxY;
			}
		}
		super.scrollTo(x, y);
	}

	/**
	 * Must run after m_settingsModel is set. Left and right padding is the larger of 17 and the
	 * dash width rounded up: a dash measuring 22.3 px gives 23, and one measuring 9 px gives 17.
	 * Top and bottom are fixed at 17.
	 */
	public void updateBitmapPadding()
	{
		// Horizontal padding follows the width of a dash in the Sirba font at the current text scale
		float scaledTextSize = m_settingsModel.getTextScale() *
				FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi());

		TextPaint paint = new TextPaint();
		paint.setTypeface(FontManager.createFont("Sirba", Typeface.NORMAL));
		paint.setTextSize(scaledTextSize);

		int dashWidth = (int)Math.ceil(paint.measureText("-"));

		m_bitmapPaddingTopBottom = 17;
		m_bitmapPaddingLeftRight = Math.max(17, Math.max(11, dashWidth));
	}

	/**
	 * Snapshots the current frame before sizes change. The texture and the selection view get the
	 * same exact content size: a 1200 px width spec with 40 px of padding and a maximum of 900
	 * gives 900. Each input field's view is measured to its rect.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		saveCurrentBitmap();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingBottom() + getPaddingTop();

		int contentWidth = Math.min(widthSize - horizontalPadding, m_maxResourceWidth);

		m_textureView.measure(
				MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, MeasureSpec.EXACTLY));

		m_selectionView.measure(
				MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, MeasureSpec.EXACTLY));

		for(ResourceViewTextInputFieldBase inputField : m_textInputFields)
		{
			inputField.textView.measure(
					MeasureSpec.makeMeasureSpec(inputField.rect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(inputField.rect.height(), MeasureSpec.EXACTLY));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	/**
	 * Centers the texture horizontally in the padded area. With a 1000 px wide view, 20 px of
	 * padding on each side and an 800 px texture, actualLeft is 20 + (1000 - 40 - 800) / 2 = 100.
	 * The selection view gets the same bounds, so its coordinates match the texture's.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int actualLeft = getPaddingLeft() + (right - left - getPaddingLeft() - getPaddingRight()
				- m_textureView.getMeasuredWidth())/2;
		// Children are placed inside this view's padding, in this view's own coordinates.
		int actualTop = getPaddingTop();
		m_textureView.layout(actualLeft, actualTop, actualLeft + m_textureView.getMeasuredWidth(),
				actualTop + m_textureView.getMeasuredHeight());

		m_selectionView.layout(actualLeft, actualTop, actualLeft + m_selectionView.getMeasuredWidth(),
				actualTop + m_selectionView.getMeasuredHeight());

		// Field rects are applied as this view's coordinates and are not offset by the texture
		// position.
		for(ResourceViewTextInputFieldBase inputField : m_textInputFields)
		{
			inputField.layoutTextView();
		}
	}

	/**
	 * Zero or negative sizes are ignored, so nothing is painted or reported before layout. The
	 * listener is read once into a local, so a concurrent change cannot null it between the check
	 * and the call.
	 */
	private void updateSize(int width, int height)
	{
		if(width > 0 && height > 0)
		{
			drawSavedBitmap();
			OnSizeChangedCallback listener = m_resourceViewListener;
			if(listener != null)
			{
				listener.onSizeChanged(this, width, height);
			}
		}
	}

	/**
	 * All scrollbar metrics come from the current Flinger's providers, so a custom vertical
	 * provider also drives the vertical scrollbar.
	 */
	@Override
	protected int computeHorizontalScrollExtent()
	{
		return m_flinger.horizontalScrollProvider.computeHorizontalScrollExtent();
	}

	@Override
	protected int computeHorizontalScrollOffset()
	{
		return m_flinger.horizontalScrollProvider.computeHorizontalScrollOffset();
	}

	@Override
	protected int computeHorizontalScrollRange()
	{
		return m_flinger.horizontalScrollProvider.computeHorizontalScrollRange();
	}

	@Override
	protected int computeVerticalScrollExtent()
	{
		return m_flinger.verticalScrollProvider.computeVerticalScrollExtent();
	}

	@Override
	protected int computeVerticalScrollOffset()
	{
		return m_flinger.verticalScrollProvider.computeVerticalScrollOffset();
	}

	@Override
	protected int computeVerticalScrollRange()
	{
		return m_flinger.verticalScrollProvider.computeVerticalScrollRange();
	}

	/**
	 * Recycles the snapshot; after reattachment, updateSize only fills with the background color
	 * until a new snapshot is taken.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(m_previousBitmap != null)
		{
			m_previousBitmap.recycle();
			m_previousBitmap = null;
		}
	}

	/**
	 * Order matters: the settings model must exist before updateBitmapPadding. The background must
	 * already be a ColorDrawable from the layout attributes, since its color is cast out and
	 * reused to clear the texture.
	 */
	private void init(Context context)
	{
		setAutonomousRedraw(true);
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		m_settingsModel = LogosServices.getSettingsModel(getContext().getApplicationContext());

		m_textureView = new TextureView(context);
		m_textureView.setSurfaceTextureListener(m_surfaceTextureListener);
		addView(m_textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_selectionView = new ResourceSelectionView(context);
		m_selectionView.setBackgroundColor(Color.TRANSPARENT);
		addView(m_selectionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


		initScrollbars(context);
		updateBitmapPadding();
		m_textInputFields = Lists.newArrayList();
		m_pendingTextInputFields = Lists.newArrayList();
		int backColor = ((ColorDrawable)getBackground()).getColor();
		m_textureViewPaint = new Paint();
		m_textureViewPaint.setColor(backColor);
	}

	private void initScrollbars(Context context)
	{
		m_flinger = new Flinger(context, m_viewHorizontalScrollProvider, m_viewVerticalScrollProvider, m_viewScrollByCallback);
	}

	/**
	 * Reconciles fields by inputId. Each incoming field either takes over a tracked one with the
	 * same id, which is updated in place and kept, or gets a new view; tracked fields left
	 * unmatched are removed and unloaded. For tracked {a, b} and incoming {b, c}: c gets a new
	 * view, b is updated and a is removed, leaving {b, c}. Matches are removed from the tracked
	 * list as they are found, so a second incoming field with an id already matched is treated as
	 * new.
	 */
	private void onNativeDrawCompleted(boolean invalidate, final List<ResourceViewTextInputFieldBase> inputFields)
	{
		// Skipped when the current pending list and the tracked list are both empty.
		if(!m_pendingTextInputFields.isEmpty() || !m_textInputFields.isEmpty())
		{
			List<ResourceViewTextInputFieldBase> newInputFields = Lists.newArrayListWithCapacity(inputFields.size());
			boolean shouldRequestLayout = false;

			for(ResourceViewTextInputFieldBase candidateInputField : inputFields)
			{
				ResourceViewTextInputFieldBase matchingInputField = null;

				// Linear lookup for an already tracked field with the same id
				for(ResourceViewTextInputFieldBase trackedInputField : m_textInputFields)
				{
					if(trackedInputField.inputId.equals(candidateInputField.inputId))
					{
						matchingInputField = trackedInputField;
						break;
					}
				}

				if(matchingInputField == null)
				{
					newInputFields.add(candidateInputField);
					candidateInputField.createEditText(getContext());
					addView(candidateInputField.textView);
					shouldRequestLayout = true;
				}
				else
				{
					// A changed rect requests layout so the view moves.
					boolean updatePosition = matchingInputField.update(candidateInputField);
					if(updatePosition)
					{
						shouldRequestLayout = true;
					}

					newInputFields.add(matchingInputField);
					m_textInputFields.remove(matchingInputField);
				}
			}

			for(ResourceViewTextInputFieldBase trackedInputField : m_textInputFields)
			{
				removeView(trackedInputField.textView);
				m_userInputListener.unloadUserInputField(trackedInputField);
				shouldRequestLayout = true;
			}

			m_textInputFields = newInputFields;
			if(shouldRequestLayout)
			{
				requestLayout();
			}

		}

		if(invalidate)
		{
			invalidate();
		}
	}

	/**
	 * Copies the texture contents only when its size differs from the last copy. On the first
	 * measure, before layout, the width and height are 0 and match the initial fields, so nothing
	 * is copied.
	 */
	private void saveCurrentBitmap()
	{
		if(m_textureView.getWidth() != m_currentTextureWidth ||
				m_textureView.getHeight() != m_currentTextureHeight)
		{
			m_currentTextureWidth = m_textureView.getWidth();
			m_currentTextureHeight = m_textureView.getHeight();
			Log.d(TAG, "saving bitmap " + m_textureView.getWidth() + "/" + m_textureView.getHeight());
			m_previousBitmap = m_textureView.getBitmap();
		}
	}

	/**
	 * Skips while a native draw holds the canvas. Fills the whole surface with the background
	 * color first, so any area a smaller snapshot does not cover is still cleared; the snapshot is
	 * drawn unscaled at the top left.
	 */
	private synchronized void drawSavedBitmap()
	{
		Canvas canvas = m_isResourceDrawing ? null : m_textureView.lockCanvas();
		if(canvas != null)
		{
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), m_textureViewPaint);
			if(m_previousBitmap != null)
			{
				Log.d(TAG, "drawing saved bitmap on TextureView");
				canvas.drawBitmap(m_previousBitmap, 0, 0, m_textureViewPaint);
			}

			m_textureView.unlockCanvasAndPost(canvas);
		}
	}
}
