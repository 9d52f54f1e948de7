/*
 * Text view that shows either a full or an abbreviated resource title, choosing the full one
 * whenever it fits the available width. setText renders both titles with StringUtility's font
 * selection and stores them. onSizeChanged and refreshText then recompute the choice from the view
 * width, or in landscape from a fixed maximum title dimension. The chosen text is posted to the
 * view's queue rather than set directly.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

public class ResourceTitleTextView extends AppCompatTextView
{
	/**
	 * These hold the rendered titles between size changes; both are null until setText is called.
	 */
	private CharSequence m_fullTitleWithFonts;
	private CharSequence m_abbreviatedTitleWithFonts;

	public ResourceTitleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ResourceTitleTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void refreshText(boolean isLandscape)
	{
		if(isLandscape)
		{
			// Use the maximum title width
			Resources resources = ApplicationUtility.getApplicationContext().getResources();
			int maxWidth = resources.getDimensionPixelSize(R.dimen.reading_pane_action_bar_max_title_width);
			updateText(maxWidth);
		}
		else
		{
			updateText(getWidth());
		}
	}

	public void setText(String fullTitle, String abbreviatedTitle)
	{
		m_fullTitleWithFonts = StringUtility.renderWithBestFonts(fullTitle);
		m_abbreviatedTitleWithFonts = StringUtility.renderWithBestFonts(abbreviatedTitle);

		updateText(getWidth());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		updateText(w);
	}

	private void updateText(int availableWidth)
	{
		CharSequence title = shouldUseFullTitle(availableWidth)
				? m_fullTitleWithFonts
				: m_abbreviatedTitleWithFonts;

		// Post this update onto the view's handler instead of setting the text immediately.
		this.post(new Runnable()
		{
			@Override
			public void run() {
				ResourceTitleTextView.this.setText(title);
			}
		});
	}

	private boolean shouldUseFullTitle(int availableWidth)
	{
		CharSequence fullTitle = StringUtility.emptyIfNull(m_fullTitleWithFonts);
		float fullTitleWidth = getPaint().measureText(fullTitle, 0, fullTitle.length());

		// Without an abbreviated title, always use the full title.
		boolean hasAbbreviatedTitle = !StringUtility.isNullOrEmpty(m_abbreviatedTitleWithFonts);

		// The comparison is strict. For example, a full title measuring 300 px is kept at a width
		// of 301 px. At 300 px or less it switches to the abbreviation, unless that is null or
		// empty.
		return availableWidth > fullTitleWidth || !hasAbbreviatedTitle;
	}
}
