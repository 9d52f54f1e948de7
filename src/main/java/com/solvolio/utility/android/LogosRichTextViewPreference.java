/*
 * Shows sample text in a rich text view, styled by the current display settings, in place of a
 * preference title and summary. setData seeds red-letter words, line spacing and font from the
 * settings model and chooses the layouts. The refresh methods store one setting and restyle the
 * view. onBindView finds the view and reapplies the stored values, so changes made before binding
 * show up once the row is displayed.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.view.LogosRichTextView;
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder;

/**
 * This class displays formatted text in a Preference.
 */
public final class LogosRichTextViewPreference extends Preference
{
	public LogosRichTextViewPreference(Context ctx)
	{
		super(ctx);
		// The settings model is fetched at construction so it is ready before setData reads from
		// it.
		initLogosServices(ctx.getApplicationContext());
	}

	public LogosRichTextViewPreference(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
		initLogosServices(ctx.getApplicationContext());
	}

	public void setData(String sampleTextRed, String sampleTextBlack)
	{
		// Font scale is not read from the settings here; it stays zero until refreshText(float)
		// sets it, and the refresh treats zero as the default scale.
		m_useRedLetterWords = m_settingsModel.getShowWordsOfChristRed();
		m_lineSpacing = m_settingsModel.getLineSpacing();
		m_fontName = m_settingsModel.getDefaultFont();
		m_sampleTextRed = sampleTextRed;
		m_sampleTextBlack = sampleTextBlack;

		// Initialize the base Preference class using the preference layout.
		setLayoutResource(R.layout.preference);

		// The widget layout holds the text view that displays the sample text.
		setWidgetLayoutResource(R.layout.text_view_preference);
	}

	public boolean getRedLetterWordsEnabled()
	{
		return m_useRedLetterWords;
	}

	public void refreshText(boolean useRedLetterWords)
	{
		m_useRedLetterWords = useRedLetterWords;
		refreshText(m_fontScale, m_lineSpacing, useRedLetterWords, m_fontName);
	}

	public void refreshText(float fontScale)
	{
		m_fontScale = fontScale;
		refreshText(fontScale, m_lineSpacing, m_useRedLetterWords, m_fontName);
	}

	public void refreshLineSpacing(float lineSpacing)
	{
		m_lineSpacing = lineSpacing;
		refreshText(m_fontScale, lineSpacing, m_useRedLetterWords, m_fontName);
	}

	public void refreshFont(String fontName)
	{
		m_fontName = fontName;
		refreshText(m_fontScale, m_lineSpacing, m_useRedLetterWords, fontName);
	}

	/**
	 * Only red-letter words and line spacing are stored here; font scale and font name stay as
	 * stored unless one of the single-setting refresh methods saved them first.
	 */
	public void refreshText(
		float fontScale, float lineSpacing, boolean useRedLetterWords, String fontName)
	{
		m_useRedLetterWords = useRedLetterWords;
		m_lineSpacing = lineSpacing;

		// Before onBindView the view is null, so only the stored values change and the text is
		// applied when the row is bound.
		if (m_textView != null)
		{
			// A font scale of zero means the default font scale.
			m_textView.setSettings(new ResourceDisplaySettingsBuilder()
				.setColorScheme(m_settingsModel.getColorScheme())
				.setTextScaling(((fontScale == 0) ?
					SettingsModel.getDefaultFontScale() : fontScale))
				.setLineSpacing(lineSpacing)
				.build());

			String sampleText = (m_useRedLetterWords ? m_sampleTextRed : m_sampleTextBlack);
			m_textView.setRichText(sampleText);

			m_textView.getEditorDisplay().setFont(fontName);
		}
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		// Hide the title/summary and find the text view so the text can be set later.
		view.findViewById(android.R.id.title).setVisibility(View.GONE);
		view.findViewById(android.R.id.summary).setVisibility(View.GONE);
		m_textView = (LogosRichTextView)view.findViewById(R.id.text_display);
		// Reapplies the stored values because the view found on this bind may be a new one.
		refreshText(m_fontScale, m_lineSpacing, m_useRedLetterWords, m_fontName);
	}

	private void initLogosServices(Context applicationContext)
	{
		m_settingsModel = LogosServices.getSettingsModel(applicationContext);
	}

	private boolean m_useRedLetterWords;
	private float m_fontScale;
	private float m_lineSpacing;
	private String m_fontName;
	private String m_sampleTextRed;
	private String m_sampleTextBlack;
	private SettingsModel m_settingsModel;
	private LogosRichTextView m_textView;
}
