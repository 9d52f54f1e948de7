/*
 * Wraps the app's default SharedPreferences as typed getters and setters for reading and app
 * settings. Gaps are filled with defaults read once, at construction, from the product
 * configuration and display size. One preference listener routes every change: the feedback level
 * is pushed to the preferences manager, keys in a fixed app-settings list go to
 * OnAppSettingsChangedListener callbacks, and keys that name a DigitalLibrarySettings constant go
 * to the inherited display-setting notification. A second listener copies synced feedback level
 * changes back into local preferences. The color scheme depends on updateSystemDark having been
 * called, and the text scale migrates a legacy preference when it is read.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.FeedbackLevel;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.utility.EnumUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Provides access to application settings
 */
public class SettingsModel extends ResourceDisplaySettings
{

	/**
	 * Common font scale percentages.
	 */
	public static final Float FONT_SCALE_PERCENTS[] = { 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 1f, 1.20f, 1.6f, 1.98f };

	/**
	 * Returns the seventh entry, 0.80f, which is used as the text scale when no scale has been
	 * stored.
	 */
	public static float getDefaultFontScale()
	{
		return FONT_SCALE_PERCENTS[6];
	}

	/**
	 * Computed once when the class loads; for example, if LengthUtility.getDeviceDensityDpi()
	 * returns 160, the maximum is 16 pixels and the line spacing options below are -16, 0 and 16.
	 */
	public static final float DENSITY_SCALED_LINE_SPACING_MAX = LengthUtility.getDeviceDensityDpi() * 0.1f;

	public static final Float LINE_SPACING_OPTIONS[] = { -DENSITY_SCALED_LINE_SPACING_MAX, 0f,
			DENSITY_SCALED_LINE_SPACING_MAX };

	/**
	 * Margin presets keyed by Android screen-layout size constants; a stored MARGIN_TYPES value
	 * overrides the preset matched from the display size.
	 */
	public enum MarginType
	{
		PHONE(Configuration.SCREENLAYOUT_SIZE_NORMAL),
		READER(Configuration.SCREENLAYOUT_SIZE_LARGE),
		TABLET(Configuration.SCREENLAYOUT_SIZE_XLARGE);

		private final int m_value;
		/**
		 * EnumSet iterates in declaration order, so a lookup tests PHONE, then READER, then
		 * TABLET.
		 */
		private static final EnumSet<MarginType> TYPES_MAP = EnumSet.of(PHONE, READER, TABLET);

		MarginType(int value)
		{
			m_value = value;
		}

		/**
		 * Returns the preset whose value equals the screen size, or PHONE for any size other than
		 * normal, large or extra-large.
		 */
		public static MarginType fromScreenSize(int screenSize)
		{
			for (MarginType type : TYPES_MAP)
			{
				if (screenSize == type.m_value)
					return type;
			}
			return MarginType.PHONE;
		}
	}

	/**
	 * An interface to listen for general app setting changes.
	 */
	public static interface OnAppSettingsChangedListener
	{
		void onAppSettingsChanged(String whichSetting);
	}

	/**
	 * 	Used to detect and respond to certain setting changes.<br/>
	 * <br/>
	 * Whenever a preference changes, it checks which preference did change,
	 * and if found to be an app setting, notifies its listeners. Otherwise, it notifies the super class.
	 * This way the super class does not need to listen to changes on its own.<br/>
	 * <i>*(See {@link #notifyAppSettingsChanged(String)})</i>
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener m_preferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		/**
		 * List of changes to Application Settings
		 */
		private final List<String> m_appSettings = Arrays.asList(
				"FOLLOW_PRESENTATIONS",
				"LINK_PANELS",
				"HIGHLIGHT_NOTEBOOK",
				"MARGIN_TYPES",
				"PREFERRED_BIBLE",
				"PREFERRED_STUDY_BIBLE",
				"SWIPE_TO_HIGHLIGHT");

		// The checks run in order: FEEDBACK_LEVEL is handled first and never reaches the listeners
		// or the super class, then the app-settings list is checked, then DigitalLibrarySettings
		// names.
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if ("FEEDBACK_LEVEL".equals(key))
			{
				FeedbackLevel defaultValue = FeedbackLevel.ALL;
				// A missing value becomes ALL, and a stored string is parsed with ALL as its
				// fallback.
				String feedbackLevelStr = sharedPreferences.getString(key, null);
				FeedbackLevel feedbackLevel = feedbackLevelStr != null
						? FeedbackLevel.tryFromStringOrDefault(feedbackLevelStr, defaultValue)
						: defaultValue;

				// The preferences manager is fetched on each change rather than cached; together
				// with m_syncPreferencesChangedListener, this mirrors the level in both
				// directions.
				IPreferencesManager prefsManager = LogosServices.getPreferencesManager(
						ApplicationUtility.getApplicationContext());
				prefsManager.setFeedbackLevel(feedbackLevel);
			}
			else if (m_appSettings.contains(key))
				notifyAppSettingsChanged(key);
			else
			{
				// Other keys are reported as display setting changes when they are known.
				DigitalLibrarySettings setting = null;
				try {
					// valueOf throws IllegalArgumentException for keys that match no
					// DigitalLibrarySettings constant; those keys are only logged and produce no
					// notification.
					setting = DigitalLibrarySettings.valueOf(key);
				} catch (IllegalArgumentException e) {
					Log.w("BaseSettingsModel",
							"Encountered non SettingsModel preference change. Preference key is " + key);
				}
				if (setting != null) notifyOnSettingChanged(setting);
			}
		}
	};

	/**
	 * Copies synced feedback level changes into the local preferences.
	 */
	private final PreferencesChangedListener m_syncPreferencesChangedListener =
			new PreferencesChangedListener()
	{
		@Override
		public void onPreferencesChanged(IPreferencesManager prefsManager, String changedPrefsId)
		{
			// Only the feedback level preference id is mirrored; apply writes asynchronously, and
			// m_preferenceChangeListener then sees the resulting local change.
			if ("LogosDesktop/FeedbackLevel".equals(changedPrefsId))
			{
				m_settingsPrefs.edit()
						.putString(
								"FEEDBACK_LEVEL",
								prefsManager.getFeedbackLevel().toString())
						.apply();
			}
		}
	};

	/**
	 * All defaults are read here, so later changes to the product configuration or display size
	 * are not reflected in this instance.
	 */
	protected SettingsModel(Context appContext)
	{
		IPreferencesManager prefsManager = LogosServices.getPreferencesManager(appContext);
		m_settingsPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		// SharedPreferences holds registered listeners only weakly, so keeping the listener in a
		// final field keeps it registered for as long as this model lives.
		m_settingsPrefs.registerOnSharedPreferenceChangeListener(m_preferenceChangeListener);

		// Read product configuration values
		ISharedProductConfiguration productConfig = LogosServices.getProductConfiguration(appContext);
		m_linkPanelsDefault = productConfig.isPanelLinkingOnByDefault();
		m_defaultStudyBible = productConfig.getStudyBibleResourceId();
		m_inlineFootnoteDefault = productConfig.getInlineFootnotesDefault();
		m_isBibleApp = productConfig.isBibleApp();
		m_displaySize = ApplicationUtility.getDisplaySize();

		// Registered last because the sync listener writes through m_settingsPrefs, which must
		// already be assigned.
		prefsManager.addPreferencesChangedListener(m_syncPreferencesChangedListener);
	}

	private final SharedPreferences m_settingsPrefs;

	/*
	 * General getters for RDP values
	 */

	private final String m_defaultStudyBible;
	public String getStudyBibleResourceId()
	{
		return m_settingsPrefs.getString("PREFERRED_STUDY_BIBLE", m_defaultStudyBible);
	}

	/**
	 * A null or empty id is ignored, so this cannot clear the stored study Bible; commit writes
	 * synchronously, unlike the apply used by the other two string setters.
	 */
	public void setStudyBibleResourceId(String newResourceId)
	{
		if (!StringUtility.isNullOrEmpty(newResourceId))
			m_settingsPrefs.edit().putString("PREFERRED_STUDY_BIBLE", newResourceId).commit();
	}

	public void setPreferredBibleResourceId(String bibleResourceId)
	{
		if (!StringUtility.isNullOrEmpty(bibleResourceId))
			m_settingsPrefs.edit().putString("PREFERRED_BIBLE", bibleResourceId).apply();
	}

	public String getDefaultHighlightNotebookId()
	{
		// Returns null until a notebook has been chosen, since no default is supplied.
		return m_settingsPrefs.getString("HIGHLIGHT_NOTEBOOK", null);
	}

	public void setDefaultHighlightNotebookId(String notebookId)
	{
		if (!StringUtility.isNullOrEmpty(notebookId))
			m_settingsPrefs.edit().putString("HIGHLIGHT_NOTEBOOK", notebookId).apply();
	}

	private final boolean m_linkPanelsDefault;
	public boolean getLinkPanels()
	{
		return m_settingsPrefs.getBoolean("LINK_PANELS", m_linkPanelsDefault);
	}

	public boolean getAutomaticWordLookup()
	{
		return m_settingsPrefs.getBoolean("AUTOMATIC_WORD_LOOKUP", true);
	}

	public void setAutomaticWordLookup(boolean automaticWordLookup)
	{
		m_settingsPrefs.edit().putBoolean("AUTOMATIC_WORD_LOOKUP", automaticWordLookup).commit();
	}

	public boolean getFollowPresentations()
	{
		return m_settingsPrefs.getBoolean("FOLLOW_PRESENTATIONS", true);
	}

	public void setFollowPresentations(boolean followPresentations)
	{
		m_settingsPrefs.edit().putBoolean("FOLLOW_PRESENTATIONS", followPresentations)
				.commit();
	}

	/**
	 * Whether to follow presentations from nearby devices.
	 */
	public boolean getFollowNearbyPresentations()
	{
		return m_settingsPrefs.getBoolean("FOLLOW_NEARBY_PRESENTATIONS", true);
	}

	public void setFollowNearbyPresentations(boolean followNearbyPresentations)
	{
		m_settingsPrefs.edit().putBoolean("FOLLOW_NEARBY_PRESENTATIONS", followNearbyPresentations)
				.commit();
	}

	public boolean getSwipeToHighlight()
	{
		return m_settingsPrefs.getBoolean("SWIPE_TO_HIGHLIGHT", true);
	}

	public boolean canReportTypos()
	{
		return m_settingsPrefs.getBoolean("REPORT_TYPOS", false);
	}

	public boolean getKeepScreenOn()
	{
		return m_settingsPrefs.getBoolean("KEEP_SCREEN_ON", true);
	}

	public boolean getAlwaysShowPaneActionBars()
	{
		return m_settingsPrefs.getBoolean("ALWAYS_SHOW_PANE_ACTION_BAR", false);
	}

	public boolean getExpandSelections()
	{
		return m_settingsPrefs.getBoolean("EXPAND_SELECTIONS", false);
	}

	public void setExpandSelections(boolean expandSelections)
	{
		m_settingsPrefs.edit().putBoolean("EXPAND_SELECTIONS", expandSelections).commit();
	}

	private final boolean m_isBibleApp;
	@Override
	public boolean getShowWordsOfChristRed()
	{
		// Defaults to on for a Bible app product and off otherwise, unless the user has stored a
		// value.
		return m_settingsPrefs.getBoolean("WORDS_OF_CHRIST_RED", m_isBibleApp);
	}

	private final boolean m_inlineFootnoteDefault;
	@Override
	public boolean getShowInlineFootnotes()
	{
		return m_settingsPrefs.getBoolean(
				DigitalLibrarySettings.INLINE_FOOTNOTES.name(), m_inlineFootnoteDefault);
	}

	/**
	 * ResourceDisplaySettings implementation
	 * @return the stock font face for the stored reading font name.
	 */
	@Override
	public FontManager.StockFontFace getFontFace()
	{
		// Unlike getDefaultFont, a stored "Default" name is passed to FontManager unchanged.
		String fontFaceName = m_settingsPrefs.getString("DEFAULT_READING_FONT", "Sirba");
		return FontManager.getStockFontForFontName(fontFaceName);
	}
	
	@Override
	public String getDefaultFont()
	{
		String defaultFont = m_settingsPrefs.getString(
				"DEFAULT_READING_FONT", "Sirba");
		
		// A stored "Default", in any case, is mapped to the same fallback font as a missing key.
		if (defaultFont == null || defaultFont.equalsIgnoreCase("Default"))
			defaultFont = "Sirba";
		
		return defaultFont;
	}

	@Override
	public String getGreekFont()
	{
		String greekFont = m_settingsPrefs.getString(
				"GREEK_READING_FONT", "Sirba");
		
		if (greekFont == null || greekFont.equalsIgnoreCase("Default"))
			greekFont = "Sirba";
		return greekFont;
	}
	
	@Override
	public String getHebrewFont()
	{
		String hebrewFont = m_settingsPrefs.getString(
				"HEBREW_READING_FONT", "SBL Hebrew");
		
		if (hebrewFont == null || hebrewFont.equalsIgnoreCase("Default"))
			hebrewFont = "SBL Hebrew";
		return hebrewFont;
	}

	/**
	 * Migrates the legacy string preference SCALING_FACTOR to the float SCALING_FACTOR_2 and
	 * removes the old key, so only the first read after an upgrade returns non-null. For example,
	 * "0.5" becomes 1.0, and "0.05" becomes 0.1, which is raised to the 0.20 floor; an unparseable
	 * string is removed and null is returned.
	 */
	private Float convertOldTextScale()
	{
		Float scaler = null;
		String oldSettingString = m_settingsPrefs.getString("SCALING_FACTOR", null);
		if (oldSettingString != null)
		{
			try
			{
				scaler = Float.parseFloat(oldSettingString);
			}
			catch (NumberFormatException e)
			{
				Log.e("BaseSettingsModel", "Invalid scaling factor set. Could not parse " + oldSettingString + " as a number", e);
			}

			// Removing the bad value stops the parse from failing again on every later read.
			if (scaler == null)
			{
				m_settingsPrefs.edit().remove("SCALING_FACTOR").apply();
				return null;
			}

			// Convert the old factor to the new scale, no smaller than the smallest percentage.
			scaler = scaler * 2f;
			scaler = Math.max(FONT_SCALE_PERCENTS[0], scaler);

			// Store converted factor in new preference
			m_settingsPrefs.edit()
					.remove("SCALING_FACTOR")
					.putFloat(DigitalLibrarySettings.SCALING_FACTOR_2.name(), scaler).apply();
		}
		return scaler;
	}

	@Override
	public float getTextScale()
	{
		// The migration check runs on every call but does work only while the legacy key exists.
		Float convertedScale = convertOldTextScale();
		if (convertedScale != null)
			return convertedScale;

		// Falls back to 0.80f when neither the legacy key nor the new key is set.
		return m_settingsPrefs.getFloat(DigitalLibrarySettings.SCALING_FACTOR_2.name(), getDefaultFontScale());
	}

	/**
	 * @return The line spacing setting in pixels (between +- DENSITY_SCALED_LINE_SPACING_MAX)
	 */
	@Override
	public float getLineSpacing()
	{
		// Defaults to 0, the middle entry of LINE_SPACING_OPTIONS.
		return m_settingsPrefs.getFloat(DigitalLibrarySettings.LINE_SPACING_2.name(), 0f);
	}

	private final int m_displaySize;
	public MarginType getMarginType()
	{
		String marginTypeStr = m_settingsPrefs.getString("MARGIN_TYPES", null);
		// The display-size preset is the fallback: a large screen with no stored value yields
		// READER, and any size other than normal, large or extra-large yields PHONE.
		MarginType marginType = MarginType.fromScreenSize(m_displaySize);
		return EnumUtility.tryGetValueOrDefault(MarginType.class, marginTypeStr, marginType);
	}

	@Override
	public boolean getIsScrollingReadView()
	{
		return m_settingsPrefs.getBoolean(DigitalLibrarySettings.SCROLLING_READ_VIEW.name(), true);
	}

	@Override
	public ReadColumns getReadColumns()
	{
		String readColumnsStr = m_settingsPrefs.getString(
				DigitalLibrarySettings.READING_COLUMNS.name(), null);
		return EnumUtility.tryGetValueOrDefault(
				ReadColumns.class, readColumnsStr, ReadColumns.AUTO);
	}

	/**
	 * Stays false until updateSystemDark runs, so a SYSTEM setting resolves to NORMAL before then.
	 */
	private boolean m_systemDark = false;
	@Override
	public ColorScheme getColorScheme()
	{
		ColorScheme setting = getColorSetting();
		// SYSTEM is resolved here to LOW_LIGHT or NORMAL, so callers of this method never see
		// SYSTEM; getColorSetting returns the raw choice.
		if (setting == ColorScheme.SYSTEM)
			setting = m_systemDark ? ColorScheme.LOW_LIGHT : ColorScheme.NORMAL;
		return setting;
	}

	/**
	 * Get the current color setting, from user. Used in settings.
	 */
	public ColorScheme getColorSetting()
	{
		String colorThemeStr = m_settingsPrefs.getString(DigitalLibrarySettings.READ_THEME .name(), null);
		// Devices above Android 9 (API level 28) default to following the system theme; older
		// devices default to NORMAL.
		ColorScheme defaultValue = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
				? ColorScheme.SYSTEM : ColorScheme.NORMAL;
		return EnumUtility.tryGetValueOrDefault(ColorScheme.class, colorThemeStr, defaultValue);
	}

	public boolean isSystemColorScheme()
	{
		return getColorSetting() == ColorScheme.SYSTEM;
	}

	/**
	 * Update the setting for system Dark/Light, if necessary
	 * @param context used to get the system mode.
	 * @return whether the system dark state changed.
	 */
	public boolean updateSystemDark(Context context)
	{
		// Masks uiMode down to its night bits; any value other than UI_MODE_NIGHT_YES, including
		// undefined, counts as light.
		int mode = context.getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK;
		boolean systemDark = mode == Configuration.UI_MODE_NIGHT_YES;
		// True only on a transition, so callers can refresh the color scheme only when it actually
		// changed.
		boolean changed = m_systemDark != systemDark;
		m_systemDark = systemDark;
		return changed;
	}

	/*
	 * Manage AppSettingsChanged listeners
	 */

	private final List<OnAppSettingsChangedListener> m_listeners = Lists.newArrayList();

	/**
	 * Duplicates are allowed: a listener added twice is notified twice, and each remove call drops
	 * one occurrence.
	 */
	public void addOnAppSettingsChangedListener(OnAppSettingsChangedListener listener)
	{
		synchronized (m_listeners)
		{
			m_listeners.add(listener);
		}
	}

	public void removeOnAppSettingsChangedListener(OnAppSettingsChangedListener listener)
	{
		synchronized (m_listeners)
		{
			m_listeners.remove(listener);
		}
	}

	/**
	 * Notifies the managed listeners of a general setting change in the application
	 * @param whichSetting The preference key that was changed
	 */
	private void notifyAppSettingsChanged(String whichSetting)
	{
		synchronized (m_listeners)
		{
			// Listeners run on the caller's thread while the lock is held, so a callback must not
			// add or remove listeners, because that would modify the list during iteration.
			for (OnAppSettingsChangedListener listener : m_listeners)
			{
				listener.onAppSettingsChanged(whichSetting);
			}
		}
	}
}
