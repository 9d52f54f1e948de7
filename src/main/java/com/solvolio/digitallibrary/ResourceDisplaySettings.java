/*
 * Defines the reading settings a display depends on: numeric constants for settings, display
 * features, color schemes, text expansion and columns, abstract getters implemented by concrete
 * settings classes, and listeners told when a setting changes. Subclasses call
 * notifyOnSettingChanged after a change so each registered listener receives it. Class loading
 * obtains the core native library instance before running native registration.
 */
package com.solvolio.digitallibrary;

import com.google.common.collect.Lists;
import com.solvolio.utility.UsedByNative;

import java.util.List;

@UsedByNative
public abstract class ResourceDisplaySettings
{
	static
	{
		LogosCoreJniLibrary.getInstance();
		// A failed registration throws during class loading, so the class is never usable
		// afterwards.
		if (!nativeClassInit())
			throw new RuntimeException("native init failed");
	}

    public enum DigitalLibrarySettings
    {
        /**
         * Each setting carries an explicit constant for native code, unrelated to declaration
         * order: SCROLLING_READ_VIEW is declared third but maps to 8, so ordinal() is no
         * substitute for toConstant.
         */
        READ_THEME(1),

        READING_COLUMNS(2),

		SCROLLING_READ_VIEW(8),

		SCALING_FACTOR_2(3),

		WORDS_OF_CHRIST_RED(4),

		INLINE_FOOTNOTES(7),

		LINE_SPACING_2(9),

		DEFAULT_READING_FONT(10),
		GREEK_READING_FONT(11),
		HEBREW_READING_FONT(12);

		final int m_value;

		private DigitalLibrarySettings(int value)
		{
			m_value = value;
		}

		final int toConstant()
		{
			return m_value;
		}
	}

	public enum DisplayFeature 
	{
		/**
		 * Each feature is a distinct power of two, so a set fits in one int: SHOW_ALL_ARTICLES (1)
		 * with HIDE_FOOTNOTE_INDICATORS (8) gives 9.
		 */
		SHOW_ALL_ARTICLES(1),
		REMOVE_BIBLE_TEXT_FORMATTING(2),
		HIDE_CHAPTER_VERSE_NUMBERS(4),
		HIDE_FOOTNOTE_INDICATORS(8),
		HIDE_NON_BIBLE_TEXT(16),
		SHOW_VERSIFIED_PARAGRAPHS(32),
		LEXICON_REFORMATTING(64),
		HIDE_APPARATUS_INDICATORS(128),
		REMOVE_EMBEDDED_MEDIA_LINKS(256);
		
		final int m_value;
		
		private DisplayFeature(int value)
		{
			m_value = value;
		}
		
		public final int toConstant()
		{
			return m_value;
		}
	}
	
	public interface OnDigitalLibrarySettingChanged
	{
		public void settingChanged(DigitalLibrarySettings setting);
	}

	/**
	 * Guarded by synchronizing on the list itself in each method that touches it.
	 */
	private List<OnDigitalLibrarySettingChanged> m_changeListeners = Lists.newArrayList();

	// c'tor
	public ResourceDisplaySettings()
	{
	}

	public abstract ColorScheme getColorScheme();

	public ColorMap getColorMap()
	{
		return ColorMap.createColorMap(getColorScheme());
	}

	public abstract String getDefaultFont();
	public abstract String getHebrewFont();
	public abstract String getGreekFont();
	public abstract FontManager.StockFontFace getFontFace();
	public abstract float getTextScale();
	public abstract float getLineSpacing();
	public abstract ReadColumns getReadColumns();
	public abstract boolean getIsScrollingReadView();
	public abstract boolean getShowWordsOfChristRed();
	public abstract boolean getShowInlineFootnotes();

	int getReadColumnsConstant() { return getReadColumns().intValue; }
	int getColorSchemeConstant() { return getColorScheme().toConstant(); }

	public void addOnSettingChanged(OnDigitalLibrarySettingChanged digitalLibrarySettingChanged)
	{
		synchronized(m_changeListeners) {
			m_changeListeners.add(digitalLibrarySettingChanged);
		}
	}

	public void removeOnSettingChanged(OnDigitalLibrarySettingChanged digitalLibrarySettingChanged)
	{
		synchronized(m_changeListeners) {
			m_changeListeners.remove(digitalLibrarySettingChanged);
		}
	}

	protected void notifyOnSettingChanged(DigitalLibrarySettings setting)
	{
		synchronized(m_changeListeners) {
			// Listeners run on the notifying thread while the lock is held; one that adds or
			// removes listeners from that thread would change the list mid-iteration.
			for(OnDigitalLibrarySettingChanged listener : m_changeListeners) {
				listener.settingChanged(setting);
			}
		}
	}

	private static native boolean nativeClassInit();

	public enum ColorScheme
	{
		/**
		 * Constants are explicit, not ordinals: DIALOG is declared second but maps to 3.
		 */
		NORMAL(0),
		DIALOG(3),
		SEPIA(1),
		LOW_LIGHT(2),
		SYSTEM(4);

		private final int m_value;

		private ColorScheme(int value)
		{
			m_value = value;
		}

		int toConstant()
		{
			return m_value;
		}
	}

    public enum TextExpansionMode
    {
        CHARACTER(1),
        WORD(2),
        BOUNDARY(3);
        
        final int m_value;
        
        private TextExpansionMode(int value)
        {
            m_value = value;
        }
        
        final int toConstant()
        {
            return m_value;
        }
    }
	
	public enum ReadColumns
	{
		/**
		 * intValue equals the column count, with AUTO as 0; getReadColumnsConstant returns it.
		 */
		AUTO(0),
		ONE(1),
		TWO(2),
		THREE(3);

		public final int intValue;
		private ReadColumns(int val) { intValue = val; }
	}
}
