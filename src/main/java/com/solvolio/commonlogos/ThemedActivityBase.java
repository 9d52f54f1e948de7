package com.solvolio.commonlogos;

import android.content.Context;
import android.os.Bundle;

import com.solvolio.digitallibrary.ResourceDisplaySettings.ColorScheme;
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings;
import com.solvolio.digitallibrary.ResourceDisplaySettings.OnDigitalLibrarySettingChanged;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette;
import com.solvolio.utility.android.ActivityBase;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.EnumSet;

/**
 * A base class for theme aware activities.
 * Applies the user's color scheme setting as the activity theme and recreates the activity
 * when the color scheme or a reading font setting changes.
 */
public abstract class ThemedActivityBase extends ActivityBase
{
	// Reading font settings whose change requires recreating the activity
	private final static EnumSet<DigitalLibrarySettings> FONT_SETTING_REQUIRES_RECREATE = EnumSet.of(
			DigitalLibrarySettings.DEFAULT_READING_FONT,
			DigitalLibrarySettings.GREEK_READING_FONT,
			DigitalLibrarySettings.HEBREW_READING_FONT);

	/**
	 * Set by initLogosServices, which both create paths call before it is used.
	 */
	private SettingsModel m_settingsModel;
	private ColorScheme m_lastCreatedTheme;
	private ColorScheme m_configuredTheme;
	private boolean m_fontChanged;
	private boolean m_hasSetTheme;

	private final OnDigitalLibrarySettingChanged m_settingsChangedListener = new OnDigitalLibrarySettingChanged()
	{
		@Override
		public void settingChanged(DigitalLibrarySettings setting)
		{
			if (setting == DigitalLibrarySettings.READ_THEME)
			{
				// Only the wanted scheme is recorded here; the activity is recreated in onStart
				// when it differs from the created one.
				m_configuredTheme = m_settingsModel.getColorScheme();
				VisualMarkupPalette.resetStyles();
			}
			else if (FONT_SETTING_REQUIRES_RECREATE.contains(setting))
			{
				m_fontChanged = true;
			}
		}
	};

	@Override
	public void setTheme(int resid) {
		super.setTheme(resid);
		m_hasSetTheme = true;
	}

	/**
	 * Same as {@code onCreate}, but uses custom themes.
	 *
	 * @param savedInstanceState The bundle passed to {@code onCreate}.
	 * @param normalThemeId      The resource id of the light app theme.
	 * @param dimThemeId         The resource id of the dim light theme.
	 * @param sepiaThemeId       The resource id for the sepia theme.
	 */
	protected void onCreateCustomTheme(Bundle savedInstanceState, int normalThemeId, int dimThemeId, int sepiaThemeId)
	{
		// The theme must be set before super.onCreate inflates any views, so the order here
		// matters.
		CommonLogosServices.getEnvironmentSetupManager().ensureSetup();
		initLogosServices(getApplicationContext());
		m_settingsModel.updateSystemDark(getApplicationContext());

		m_lastCreatedTheme = m_configuredTheme = m_settingsModel.getColorScheme();

		switch (m_lastCreatedTheme)
		{
			// Any scheme other than LOW_LIGHT and SEPIA uses the normal theme.
			default:
				setTheme(normalThemeId);
				break;
			case LOW_LIGHT:
				setTheme(dimThemeId);
				break;
			case SEPIA:
				setTheme(sepiaThemeId);
				break;
		}

		super.onCreate(savedInstanceState);

		m_settingsModel.addOnSettingChanged(m_settingsChangedListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CommonLogosServices.getEnvironmentSetupManager().ensureSetup();

		initLogosServices(getApplicationContext());
		// onCreateCustomTheme registers the listener itself when it has run.
		if (m_lastCreatedTheme == null)
			m_settingsModel.addOnSettingChanged(m_settingsChangedListener);
		// Skipped when onCreateCustomTheme already set a theme, so the app-wide theme does not
		// overwrite the custom one.
		if (!m_hasSetTheme)
			setColorScheme();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Pending changes take effect the next time the activity starts, by recreating it.
		if (m_lastCreatedTheme != m_configuredTheme || m_fontChanged)
			recreateActivity();

		m_fontChanged = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		m_settingsModel.removeOnSettingChanged(m_settingsChangedListener);
	}

	private void initLogosServices(Context context)
	{
		m_settingsModel = LogosServices.getSettingsModel(context);
	}

	private void setColorScheme()
	{
		m_lastCreatedTheme = m_configuredTheme = m_settingsModel.getColorScheme();
		setTheme(((OurApp) ApplicationUtility.getApplicationContext()).getThemeId(m_lastCreatedTheme));
	}
}
