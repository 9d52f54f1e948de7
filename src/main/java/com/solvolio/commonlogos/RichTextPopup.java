/*
 * Shows a popup window over an attached area of an activity, placed next to an anchor rectangle.
 * It first shows a progress spinner sized to one line of default text, and is later filled with
 * rich text or switched to an error message. attachActivity must run before showPopup, and
 * setPopupContent or setPopupError only act on the popup that showPopup created. Dismissing the
 * popup clears m_popup, which turns isPopupShowing, isInsidePopup and setPopupContent into no-ops.
 * Subclasses decide what happens when a link inside the popup is clicked or long-clicked.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.view.LogosRichTextView;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.richtext.OnRichTextLinkClickedListener;
import com.solvolio.richtext.RichTextData;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OnSizeChangedLayout;
import com.solvolio.utility.android.OnSizeChangedListener;

public abstract class RichTextPopup
{
	/**
	 * Read once per instance; it supplies the text scale used for the spinner and error sizes,
	 * plus the default font and settings handed to the rich text view.
	 */
	protected final SettingsModel m_settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext());

	protected View m_popupArea;
	protected Context m_applicationContext;
	protected Activity m_activity;
	protected PopupWindow m_popup;

	/**
	 * Invoked from the link listener that setPopupContent installs, with the same anchor that was
	 * passed to setPopupContent.
	 */
	public abstract void handleRichTextDataClicked(RichTextData richTextData, final Rect anchor);
	public abstract void handleRichTextDataLongClicked(RichTextData richTextData, final Rect anchor);
	
	public View getPopupArea()
	{
		return m_popupArea;
	}

	public boolean isPopupShowing()
	{
		return m_popup != null && m_popup.isShowing();
	}

	/**
	 * Detaching the size listener first matters because that listener calls m_popup.update. A size
	 * change arriving after m_popup is nulled would otherwise dereference null. Returns true only
	 * if a popup existed to dismiss.
	 */
	public boolean hidePopup()
	{
		if (m_popup != null)
		{
			((OnSizeChangedLayout) m_popup.getContentView())
				.setOnSizeChangedListener(null);

			m_popup.dismiss();
			m_popup = null;
			return true;
		}

		return false;
	}

	/**
	 * x and y are screen coordinates, compared against the content view's on-screen bounds.
	 */
	public boolean isInsidePopup(float x, float y)
	{
		if (m_popup == null)
			return false;
		
		final View popupView = m_popup.getContentView();
		final int[] popupLocation = new int[2];
		popupView.getLocationOnScreen(popupLocation);
		final Rect popupRect = new Rect(
				popupLocation[0],
				popupLocation[1],
				popupLocation[0] + popupView.getWidth(),
				popupLocation[1] + popupView.getHeight());

		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
		// 10.6 becomes 11 and 10.4 becomes 10.
		return popupRect.contains((int)(x + 0.5), (int)(y + 0.5));
	}

	/**
	 * Hides the content, header, footers and spinner and shows only the error text. If there is no
	 * popup, it falls back to a short toast.
	 */
	public void setPopupError()
	{
		if (m_popup != null)
		{
			m_popup.getContentView().findViewById(R.id.popup_content_sinai).setVisibility(View.GONE);
			m_popup.getContentView().findViewById(R.id.popup_header).setVisibility(View.GONE);
			m_popup.getContentView().findViewById(R.id.popup_footer_left).setVisibility(View.GONE);
			m_popup.getContentView().findViewById(R.id.popup_footer_right).setVisibility(View.GONE);
			m_popup.getContentView().findViewById(R.id.popup_progress).setVisibility(View.GONE);

			final TextView errorTextView = (TextView) m_popup.getContentView().findViewById(R.id.popup_error);

			final Typeface sirbaFont = FontManager.createFont(
				"Sirba",
				Typeface.NORMAL);

			errorTextView.setTypeface(sirbaFont);
			// Uses the same font and pixel size that showPopup uses to size the spinner, so the
			// message takes the spinner's line height.
			errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getCurrentDefaultResourceTextFontHeightPixels());
			errorTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			Toast.makeText(UIContextHolder.INSTANCE.getContext(), R.string.resource_popup_content_not_available,
				Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must be called before showPopup, which reads m_activity and m_popupArea without null checks.
	 */
	public void attachActivity(Activity activity, View areaToShowPopupIn)
	{
		m_activity = activity;
		m_applicationContext = activity.getApplicationContext();
		m_popupArea = areaToShowPopupIn;
	}

	public void releaseActivity()
	{
		hidePopup();

		m_activity = null;
		m_applicationContext = null;

		m_popupArea = null;
	}


	/**
	 * anchor must be in screen coordinates and is modified in place to popup-area coordinates; the
	 * size listener captures that modified Rect. Example: area 1080 px wide and 460 dp = 920 px
	 * gives popupWidth 920 and a maximum offsetX of 160. anchor.left 500 clamps to 160, 100 stays
	 * 100, and a negative value becomes 0.
	 */
	protected void showPopup(final Rect anchor)
	{
		hidePopup();
		
		onShowPopup();

		m_popup = new PopupWindow(m_activity);
		m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		int availableWidth = m_popupArea.getWidth();
		int popupWidth = Math.min(LengthUtility.scaleDipToPx(460), availableWidth);
		m_popup.setWidth(popupWidth);
		final int[] popupAreaLocation = new int[2];
		m_popupArea.getLocationOnScreen(popupAreaLocation);

		// Subtracting the area's screen position and adding back its scroll puts the anchor in the
		// same frame as m_popupArea's height, which the vertical placement below compares against.
		anchor.offset(
			-popupAreaLocation[0] - m_popupArea.getScrollX(),
			-popupAreaLocation[1] - m_popupArea.getScrollY());
		int offsetX = Math.max(0, Math.min(
			availableWidth - popupWidth,
			anchor.left));

		m_popup.setBackgroundDrawable(null);
		m_popup.setOutsideTouchable(true);
		m_popup.setFocusable(true);
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				m_popup = null;
			}
		});

		// The layout root must be an OnSizeChangedLayout; this cast and the one in hidePopup throw
		// otherwise.
		View popupView = m_activity.getLayoutInflater().inflate(R.layout.popup_sinai, null);
		((OnSizeChangedLayout) popupView).setOnSizeChangedListener(new OnSizeChangedListener()
		{
			public void onSizeChanged(View view,
				int newWidth, int newHeight, int oldWidth, int oldHeight)
			{
				// Things are not set up yet.
				if (newWidth == 0 || newHeight == 0)
					return;

				// If the size actually didn't change, then stop.
				if (newWidth == oldWidth && newHeight == oldHeight)
					return;

				// Vertical placement waits until the content has a real measured height. Example
				// with areaHeight 1000 and popup height 300: an anchor at top 800 and bottom 850
				// gives y 500 (above the line). An anchor at top 200 and bottom 900 fits neither
				// side, and with only 100 free below versus 200 above it stays at y 0.
				final int areaHeight = m_popupArea.getHeight();

				int targetPopupY = 0;

				// If content area is too small to show the popup below.
				if (anchor.bottom + newHeight > areaHeight)
				{
					// Show popup above line if it fits there.
					if (anchor.top >= newHeight)
						targetPopupY = anchor.top - newHeight;

					// If there's at least as much free space below the line as above,
					// align popup to bottom of content area; otherwise it stays at the top.
					else if (areaHeight - anchor.bottom >= anchor.top)
						targetPopupY = areaHeight - newHeight;
				}
				// Otherwise show popup below line.
				else
					targetPopupY = anchor.bottom;

				// Width and height of -1 keep the popup's current size; only the position changes.
				m_popup.update(offsetX, targetPopupY, -1, -1);
			}
		});

		m_popup.setContentView(popupView);

		final ProgressBar bar = (ProgressBar) popupView.findViewById(R.id.popup_progress);
		bar.setVisibility(View.VISIBLE);
		
		// The spinner's side equals the line height (bottom minus top metrics) of the Sirba font
		// at the default resource text size.
		int barSize;
		{
			final TextPaint textPaint = new TextPaint();
			final Typeface sirbaFont = FontManager.createFont(
				"Sirba",
				Typeface.NORMAL);

			textPaint.setTypeface(sirbaFont);
			textPaint.setTextSize(getCurrentDefaultResourceTextFontHeightPixels());

			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			barSize = fontMetrics.bottom - fontMetrics.top;
		}
		
		ViewGroup.LayoutParams params = bar.getLayoutParams();
		params.height = barSize;
		params.width = barSize;
		
		bar.setLayoutParams(params);

		// Shown at the area's origin with no gravity; the size listener moves it once the content
		// is measured.
		m_popup.showAtLocation(m_popupArea, 0, 0, 0);
	}

	/**
	 * Hook that runs after any previous popup is hidden and before the new PopupWindow is created.
	 */
	protected void onShowPopup()
	{
		
	}
	
	/**
	 * Does nothing if the popup was dismissed in the meantime. Null content hides the rich text
	 * view instead of clearing it.
	 */
	protected void setPopupContent(String richTextContent, IDataTypeReference linkReference, Resource resource, final Rect anchor)
	{
		if (m_popup == null)
			return;

		@SuppressWarnings("deprecation")
		LogosRichTextView sinaiView =
			(LogosRichTextView) m_popup.getContentView().findViewById(R.id.popup_content_sinai);

		if (richTextContent != null)
		{
			sinaiView.setSettings(m_settingsModel);

			sinaiView.setOnRichTextLinkClickedListener(new OnRichTextLinkClickedListener()
			{
				public boolean onLinkClicked(RichTextData richTextData)
				{
					handleRichTextDataClicked(richTextData, anchor);
					return true;
				}

				public boolean onLinkLongClicked(RichTextData richTextData)
				{
					handleRichTextDataLongClicked(richTextData, anchor);
					return true;
				}
			});

			sinaiView.setRichText(richTextContent);
			
			String fontName = null;
			
			// A font selected for the resource's language wins; without a resource or a selection,
			// the settings' default font is used.
			if(resource != null)
			{
				fontName = FontManager.getSelectedFontForLanguage(resource.getLanguage());
			}
			
			if(fontName == null)
				fontName = m_settingsModel.getDefaultFont();
			
			sinaiView.getEditorDisplay().setFont(fontName);
			
			sinaiView.setVisibility(View.VISIBLE);
		}
		else
		{
			sinaiView.setVisibility(View.GONE);
		}
	}


	/**
	 * The default point size is converted to pixels for the device density, multiplied by the
	 * user's text scale and rounded to the nearest pixel.
	 */
	protected int getCurrentDefaultResourceTextFontHeightPixels()
	{
		return Math.round(m_settingsModel.getTextScale()*
				FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi()));
	}
}
