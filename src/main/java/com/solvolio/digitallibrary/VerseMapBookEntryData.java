/*
 * Holds one book of a verse map. The parser fills the public fields. The first call to either
 * title getter looks up localized long and short titles for canonicalNumber from the current
 * locale's Bible format info and keeps them for later calls.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.CanonInfo;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleBookFormatInfo;
import com.solvolio.datatypes.IBibleDataTypeFormatInfo;

public final class VerseMapBookEntryData {

	private String m_longTitle;
	private String m_shortTitle;

	/**
	 * Set even when no format info exists for the book, so the lookup runs at most once and the
	 * titles then stay null.
	 */
	private boolean m_loaded;

	/** The canonical number of the book. */
	public int canonicalNumber;

	public String grouping;

	/** The canonical section. */
	public CanonInfo.Section canonSection;

	public VerseMapChapterEntryData[] chapters;

	public String getLongTitle() {
		if ( !m_loaded )
			loadTitles();
		return m_longTitle;
	}

	public String getShortTitle() {
		if ( !m_loaded )
			loadTitles();
		return m_shortTitle;
	}

	/**
	 * Titles come from the locale current at first access; a later locale change is not picked up.
	 */
	private void loadTitles() {
		IBibleDataTypeFormatInfo formatInfo = (IBibleDataTypeFormatInfo) CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo();
		IBibleBookFormatInfo bookFormatInfo = formatInfo.getBookFormatInfoForBookNumber(canonicalNumber);
		if ( bookFormatInfo != null ) {
			m_shortTitle = bookFormatInfo.getShortTitle();
			m_longTitle = bookFormatInfo.getLongTitle();
		}
		m_loaded = true;
	}
}
