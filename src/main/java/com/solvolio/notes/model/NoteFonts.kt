/*
 * Builds a table from the font manager's stock serif, sans-serif and monospace names, plus a
 * default entry, to localized labels read from string resources. The table is filled once, when
 * the file's top-level values are first used, so the application context must be ready by then.
 */
package com.solvolio.notes.model

import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.FontManager
import com.solvolio.utility.android.ApplicationUtility

/** Map Sinai Font Names to font names we can use in Android. */
private val androidFontBySinaiFont = mapOf<String, String>(
    "" to ApplicationUtility.getApplicationContext().resources.getString(R.string.rich_text_formatting_text_options_fonts_default),
    FontManager.getFontNameForStockFont(FontManager.StockFontFace.SERIF) to ApplicationUtility.getApplicationContext().resources.getString(R.string.rich_text_formatting_text_options_fonts_serif),
    FontManager.getFontNameForStockFont(FontManager.StockFontFace.SANSSERIF) to ApplicationUtility.getApplicationContext().resources.getString(R.string.rich_text_formatting_text_options_fonts_sans),
    FontManager.getFontNameForStockFont(FontManager.StockFontFace.MONOSPACE) to ApplicationUtility.getApplicationContext().resources.getString(R.string.rich_text_formatting_text_options_fonts_monospace)
)

/** Get Android Font Name for the Sinai Font Name. */
fun getAndroidFontNameForSinaiFont(sinaiFontName: String): String? {
    // Returns null for any name that is not one of the four keys.
    return androidFontBySinaiFont[sinaiFontName]
}

/**
 * Exposes the whole table as a read-only Map, so callers can list every supported font without
 * adding entries.
 */
fun getAndroidFontBySinaiFont(): Map<String, String> {
    return androidFontBySinaiFont
}
