/*
 * Resolves a font family name plus Typeface style bits into an Android Typeface. A table keyed by
 * lowercased family name maps each known family either to a stock system face built with
 * Typeface.create, or to four bundled asset paths chosen by the bold and italic bits. Unknown
 * names fall back to the Sirba asset set. Asset typefaces go through one shared, synchronized
 * cache keyed by asset path, so repeated requests reuse the loaded Typeface. Separate lookups pick
 * a family name for a Unicode block or a language code, with Greek and Hebrew taken from the
 * settings model.
 */
package com.solvolio.digitallibrary;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Map;

/**
 * Every member is static, so callers use the class directly and never need an instance.
 */
@UsedByNative
public final class FontManager {
    private static final String TAG = FontManager.class.getSimpleName();
    /**
     * Gates only the debug log in createFont(String, int, int); the log in
     * getAssetTypefaceFromCache is written regardless of this flag.
     */
    private static final boolean LOG_DEBUG = false;

    public static final String DEFAULT = "Default";

    /**
     * Default resource font family name.
     */
    public static final String DEFAULT_RESOURCE_FONT_FAMILY = "Sirba";

    /** Default font family for Greek resources. */
    public static final String DEFAULT_GREEK_RESOURCE_FONT_FAMILY = DEFAULT_RESOURCE_FONT_FAMILY;

    /** Default font family for Hebrew resources. */
    public static final String DEFAULT_HEBREW_RESOURCE_FONT_FAMILY = "SBL Hebrew";

    /**
     * Obtained during class initialization, so the first use of FontManager already calls
     * ApplicationUtility.getApplicationContext(); the Greek and Hebrew selection methods query it
     * on each call.
     */
    private static SettingsModel settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext());

    /**
     * Paths are relative to the app's assets folder and are passed unchanged to
     * Typeface.createFromAsset; several families below reuse one file for more than one style.
     */
    private static final String ANTINOOU_REGULAR = "fonts/Antinoou.ttf";
    private static final String ANTINOOU_ITALIC = "fonts/AntinoouItalic.ttf";
    private static final String CARDO_REGULAR = "fonts/Cardo-Regular.ttf";
    private static final String CARDO_BOLD = "fonts/Cardo-Bold.ttf";
    private static final String CARDO_ITALIC = "fonts/Cardo-Italic.ttf";
    private static final String DROID_SERIF_REGULAR = "fonts/DroidSerif-Regular.ttf";
    private static final String DROID_SERIF_BOLD = "fonts/DroidSerif-Bold.ttf";
    private static final String DROID_SERIF_BOLD_ITALIC = "fonts/DroidSerif-BoldItalic.ttf";
    private static final String DROID_SERIF_ITALIC = "fonts/DroidSerif-Italic.ttf";
    private static final String GOTHAM_BOLD = "fonts/Gotham-Bold.otf";
    private static final String LATO_REGULAR = "fonts/Lato-Regular.ttf";
    private static final String LATO_BOLD = "fonts/Lato-Bold.ttf";
    private static final String LATO_BOLD_ITALIC = "fonts/Lato-BoldItalic.ttf";
    private static final String LATO_ITALIC = "fonts/Lato-Italic.ttf";
    private static final String LIBRE_BASKERVILLE_REGULAR = "fonts/LibreBaskerVille-Regular.ttf";
    private static final String LIBRE_BASKERVILLE_ITALIC = "fonts/LibreBaskerVille-Italic.ttf";
    private static final String LIBRE_BASKERVILLE_BOLD = "fonts/LibreBaskerVille-Bold.ttf";
    private static final String LIBRONIX_APPARATUS = "fonts/LbxApparatus.ttf";
    private static final String LIBRONIX_SYMBOLS = "fonts/Libronix Symbols.ttf";
    private static final String LITERATA_BOLD = "fonts/Literata-Bold.ttf";
    private static final String LITERATA_BOLD_ITALIC = "fonts/Literata-BoldItalic.ttf";
    private static final String LOGOS_SYMBOL_UNICODE = "fonts/LogosSymbolUnicode.ttf";
    private static final String LITERATA_ITALIC = "fonts/Literata-Italic.ttf";
    private static final String LITERATA_REGULAR = "fonts/Literata-Regular.ttf";
    private static final String OPEN_DYSLEXIC_REGULAR = "fonts/OpenDyslexic-Regular.otf";
    private static final String OPEN_DYSLEXIC_ITALIC = "fonts/OpenDyslexic-Italic.otf";
    private static final String OPEN_DYSLEXIC_BOLD = "fonts/OpenDyslexic-Bold.otf";
    private static final String OPEN_DYSLEXIC_BOLD_ITALIC = "fonts/OpenDyslexic-BoldItalic.otf";
    private static final String OPEN_SANS_REGULAR = "fonts/OpenSans-Regular.ttf";
    private static final String OPEN_SANS_BOLD = "fonts/OpenSans-Bold.ttf";
    private static final String OPEN_SANS_BOLD_ITALIC = "fonts/OpenSans-BoldItalic.ttf";
    private static final String OPEN_SANS_ITALIC = "fonts/OpenSans-Italic.ttf";
    private static final String OSWALD_REGULAR = "fonts/Oswald-Regular.ttf";
    private static final String OSWALD_BOLD = "fonts/Oswald-Bold.ttf";
    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    private static final String ROBOTO_BOLD_ITALIC = "fonts/Roboto-BoldItalic.ttf";
    private static final String ROBOTO_ITALIC = "fonts/Roboto-Italic.ttf";
    private static final String SLABO_REGULAR = "fonts/Slabo27px-Regular.ttf";
    private static final String SBL_GREEK_REGULAR = "fonts/SBL_grk.ttf";
    private static final String SBL_HEBREW = "fonts/SBL_Hbrw.ttf";
    private static final String SIRBA_REGULAR = "fonts/SirbaPE-Regular.otf";
    private static final String SIRBA_BOLD = "fonts/SirbaPE-Bold.otf";
    private static final String SIRBA_BOLD_ITALIC = "fonts/SirbaPE-BoldItalic.otf";
    private static final String SIRBA_ITALIC = "fonts/SirbaPE-Italic.otf";
    private static final String SYR_COM_JERUSALEM = "fonts/SyrCOMJerusalem.ttf";
    private static final String CHRONICLE_TEXT_G2 = "fonts/ChronicleTextG2-SemiIta-Pro.otf";
    private static final String EZRA_SIL_REGULAR = "fonts/SILEOT.ttf";
    private static final String EZRA_SIL_SR_REGULAR = "fonts/SILEOTSR.ttf";
    private static final String GENTIUM_REGULAR = "fonts/Gentium-R.ttf";
    private static final String GENTIUM_ITALIC = "fonts/Gentium-I.ttf";

    /**
     * Serves both as the "sirba" entry in FONT_MAP and as the fallback in createFont for unmapped
     * names. It must stay declared above FONT_MAP: static initializers run in textual order, and
     * Guava's ImmutableMap.Builder rejects a null value, so moving it below would make class
     * initialization fail.
     */
    private static final FontCreator DEFAULT_CREATOR = new AssetFontCreator(SIRBA_REGULAR, SIRBA_BOLD, SIRBA_BOLD_ITALIC, SIRBA_ITALIC);

    /**
     * A plain HashMap that is not thread-safe on its own; it is read and written only inside the
     * synchronized getAssetTypefaceFromCache. Keys are asset paths, so families sharing a file,
     * such as the four Syriac names, share one Typeface.
     */
    private static final Map<String, Typeface> s_typefaceCache = Maps.newHashMap();

    /**
     * One strategy per family; traits carries Typeface style bits, of which only BOLD and ITALIC
     * affect the result.
     */
    private interface FontCreator {
        public Typeface createFont(int traits);

    }

    /**
     * Backs families mapped to built-in system faces; nothing is loaded from assets and nothing is
     * cached here.
     */
    private static final class StockFontCreator implements FontCreator {
        private final StockFontFace m_face;

        public StockFontCreator(StockFontFace face) {
            m_face = face;
        }

        @Override
        public Typeface createFont(int traits) {
            // BOLD_ITALIC is BOLD|ITALIC (3), so this drops every other bit before
            // Typeface.create; for example traits 7 becomes 3 and traits 4 becomes 0 (normal).
            traits &= Typeface.BOLD_ITALIC;
            switch (m_face) {
                case SERIF:
                    return Typeface.create(Typeface.SERIF, traits);
                case MONOSPACE:
                    return Typeface.create(Typeface.MONOSPACE, traits);
                // The default label falls through into SANSSERIF, so any face without its own case
                // gets the sans serif family.
                default:
                case SANSSERIF:
                    return Typeface.create(Typeface.SANS_SERIF, traits);
            }
        }

        /**
         * Read by getStockFontForFontName to report which system face a family name stands for.
         */
        StockFontFace getStockFontFace() {
            return m_face;
        }
    }

    /**
     * Holds one asset path per style combination. A family that lacks a style repeats another
     * path, as Cardo does by using its regular file for bold italic.
     */
    private static final class AssetFontCreator implements FontCreator {
        private final String m_regularAssetsPath;
        private final String m_boldAssetsPath;
        private final String m_boldItalicsAssetsPath;
        private final String m_italicsAssetsPath;

        /**
         * Parameter order is regular, bold, bold italic, italic, with italic last; every FONT_MAP
         * entry passes its paths in this order, so swapping two arguments silently swaps styles.
         */
        public AssetFontCreator(String regularAssetsPath, String boldAssetsPath, String boldItalicsAssetsPath, String italicsAssetsPath) {

            m_regularAssetsPath = regularAssetsPath;
            m_boldAssetsPath = boldAssetsPath;
            m_italicsAssetsPath = italicsAssetsPath;
            m_boldItalicsAssetsPath = boldItalicsAssetsPath;
        }

        @Override
        public Typeface createFont(int traits) {
            // Holds no Typeface itself; the chosen path goes through the shared static cache, so
            // two creators naming the same file get the same object.
            return getAssetTypefaceFromCache(getAssetPathByTraits(traits));
        }

        private String getAssetPathByTraits(int traits) {
            // Masking leaves four cases: 1 gives bold, 2 gives italic, 3 gives bold italic, and 0
            // gives regular. For example traits 5 (4|1) masks to 1 and picks the bold path.
            switch (traits & Typeface.BOLD_ITALIC) {
                case Typeface.BOLD:
                    return m_boldAssetsPath;
                case Typeface.ITALIC:
                    return m_italicsAssetsPath;
                case Typeface.BOLD_ITALIC:
                    return m_boldItalicsAssetsPath;
                default:
                    return m_regularAssetsPath;
            }
        }
    }

    /**
     * getFontFaceForName parses these constant names with valueOf, so renaming a constant changes
     * which strings it accepts.
     */
    public enum StockFontFace {
        SERIF, SANSSERIF, MONOSPACE;
    };

    /**
     * Keys are lowercased so createFont and getStockFontForFontName match names without regard to
     * case once they lowercase their input. Guava's build() throws on a repeated key, so each
     * lowercased name may appear only once. Times New Roman, Arial, Arial Unicode MS, Courier New
     * and Source Sans Pro map to stock faces; the rest load bundled assets.
     */
    private static final ImmutableMap<String, FontCreator> FONT_MAP = new ImmutableMap.Builder<String, FontCreator>()
        .put("Times New Roman".toLowerCase(), new StockFontCreator(StockFontFace.SERIF))
        .put("Antinoou".toLowerCase(), new AssetFontCreator(ANTINOOU_REGULAR, ANTINOOU_REGULAR, ANTINOOU_ITALIC, ANTINOOU_ITALIC))
        .put("Arial".toLowerCase(), new StockFontCreator(StockFontFace.SANSSERIF))
        .put("Arial Unicode MS".toLowerCase(), new StockFontCreator(StockFontFace.SANSSERIF))
        .put("Cardo".toLowerCase(), new AssetFontCreator(CARDO_REGULAR, CARDO_BOLD, CARDO_REGULAR, CARDO_ITALIC))
        .put("Chronicle Text G2".toLowerCase(), new AssetFontCreator(CHRONICLE_TEXT_G2, CHRONICLE_TEXT_G2, CHRONICLE_TEXT_G2, CHRONICLE_TEXT_G2))
        .put("Courier New".toLowerCase(), new StockFontCreator(StockFontFace.MONOSPACE))
        .put("Droid Serif".toLowerCase(), new AssetFontCreator(DROID_SERIF_REGULAR, DROID_SERIF_BOLD, DROID_SERIF_BOLD_ITALIC, DROID_SERIF_ITALIC))
        .put("Ezra SIL".toLowerCase(), new AssetFontCreator(EZRA_SIL_REGULAR, EZRA_SIL_REGULAR, EZRA_SIL_REGULAR, EZRA_SIL_REGULAR))
        .put("Ezra SIL SR".toLowerCase(), new AssetFontCreator(EZRA_SIL_SR_REGULAR, EZRA_SIL_SR_REGULAR, EZRA_SIL_SR_REGULAR, EZRA_SIL_SR_REGULAR))
        .put("Gentium".toLowerCase(), new AssetFontCreator(GENTIUM_REGULAR, GENTIUM_REGULAR, GENTIUM_REGULAR, GENTIUM_ITALIC))
        .put("GentiumAlt".toLowerCase(), new AssetFontCreator(GENTIUM_REGULAR, GENTIUM_REGULAR, GENTIUM_REGULAR, GENTIUM_ITALIC))
        .put("Gotham".toLowerCase(), new AssetFontCreator(GOTHAM_BOLD, GOTHAM_BOLD, GOTHAM_BOLD, GOTHAM_BOLD))
        .put("Lato".toLowerCase(), new AssetFontCreator(LATO_REGULAR, LATO_BOLD, LATO_BOLD_ITALIC, LATO_ITALIC))
        .put("Libre Baskerville".toLowerCase(), new AssetFontCreator(LIBRE_BASKERVILLE_REGULAR, LIBRE_BASKERVILLE_BOLD, LIBRE_BASKERVILLE_REGULAR, LIBRE_BASKERVILLE_ITALIC))
        .put("Libronix Symbols".toLowerCase(), new AssetFontCreator(LIBRONIX_SYMBOLS, LIBRONIX_SYMBOLS, LIBRONIX_SYMBOLS, LIBRONIX_SYMBOLS))
        .put("LibronixApparatusFont".toLowerCase(), new AssetFontCreator(LIBRONIX_APPARATUS, LIBRONIX_APPARATUS, LIBRONIX_APPARATUS, LIBRONIX_APPARATUS))
        .put("Literata".toLowerCase(), new AssetFontCreator(LITERATA_REGULAR, LITERATA_BOLD, LITERATA_BOLD_ITALIC, LITERATA_ITALIC))
        .put("LogosSymbolUnicode".toLowerCase(), new AssetFontCreator(LOGOS_SYMBOL_UNICODE, LOGOS_SYMBOL_UNICODE, LOGOS_SYMBOL_UNICODE, LOGOS_SYMBOL_UNICODE))
        .put("Open Dyslexic".toLowerCase(), new AssetFontCreator(OPEN_DYSLEXIC_REGULAR, OPEN_DYSLEXIC_BOLD, OPEN_DYSLEXIC_BOLD_ITALIC, OPEN_DYSLEXIC_ITALIC))
        .put("Open Sans".toLowerCase(), new AssetFontCreator(OPEN_SANS_REGULAR, OPEN_SANS_BOLD, OPEN_SANS_BOLD_ITALIC, OPEN_SANS_ITALIC))
        .put("Oswald".toLowerCase(), new AssetFontCreator(OSWALD_REGULAR, OSWALD_BOLD, OSWALD_REGULAR, OSWALD_REGULAR))
        .put("Roboto".toLowerCase(), new AssetFontCreator(ROBOTO_REGULAR, ROBOTO_BOLD, ROBOTO_BOLD_ITALIC, ROBOTO_ITALIC))
        .put("SBL Greek".toLowerCase(), new AssetFontCreator(SBL_GREEK_REGULAR, SBL_GREEK_REGULAR, SBL_GREEK_REGULAR, SBL_GREEK_REGULAR))
        .put("SBL Hebrew".toLowerCase(), new AssetFontCreator(SBL_HEBREW, SBL_HEBREW, SBL_HEBREW, SBL_HEBREW))
        .put("Sirba".toLowerCase(), DEFAULT_CREATOR)
        .put("Slabo".toLowerCase(), new AssetFontCreator(SLABO_REGULAR, SLABO_REGULAR, SLABO_REGULAR, SLABO_REGULAR))
        .put("Source Sans Pro".toLowerCase(), new StockFontCreator(StockFontFace.SANSSERIF))
        .put("Estrangelo Edessa".toLowerCase(), new AssetFontCreator(SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM))
        .put("Serto Jerusalem".toLowerCase(), new AssetFontCreator(SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM))
        .put("East Syriac Adiabene".toLowerCase(), new AssetFontCreator(SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM))
        .put("Estrangelo Talada".toLowerCase(), new AssetFontCreator(SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM, SYR_COM_JERUSALEM))
        .build();

    /**
     * Goes from a stock face to a family name. SERIF maps to Sirba, an asset family, while the
     * other two map to names whose FONT_MAP entries are stock creators. So
     * getStockFontForFontName(getFontNameForStockFont(SERIF)) returns null, not SERIF.
     */
    private static final ImmutableMap<StockFontFace, String> STOCK_TO_FONT_MAP = new ImmutableMap.Builder<StockFontFace, String>()
        .put(StockFontFace.SERIF, "Sirba")
        .put(StockFontFace.SANSSERIF, "Source Sans Pro")
        .put(StockFontFace.MONOSPACE, "Courier New")
        .build();

    /**
     * Every enum constant has an entry, so any non-null argument yields a family name.
     */
    public static String getFontNameForStockFont(StockFontFace stockFontFace) {
        return STOCK_TO_FONT_MAP.get(stockFontFace);
    }

    /**
     * Lowercases the name, which throws NullPointerException on null, and looks up its creator.
     * Unmapped names log a warning and use the Sirba set. For example "LATO" with BOLD finds
     * "lato" and loads Lato-Bold, while an unknown name with BOLD loads SirbaPE-Bold.
     */
    public static Typeface createFont(String strName, int traits) {
        FontCreator creator = FONT_MAP.get(strName.toLowerCase());
        if (creator == null) {
            creator = DEFAULT_CREATOR;
            Log.w(TAG, String.format("Could not find mapping for %s. Using default font.", strName));
        }
        return creator.createFont(traits);
    }

    /**
     * Only fontName and traits choose the Typeface; size is just stored in the Font, along with
     * the original unmasked traits.
     */
    static Font createFont(String fontName, int size, int traits) {
        if (LOG_DEBUG)
            Log.d(TAG, "createFont name=" + fontName + ", height=" + size + ", traits=" + traits);
        Typeface typeface = createFont(fontName, traits);
        return new Font(typeface, size, traits);
    }

    /**
     * Matches against the enum constant names exactly and with case. Null or unmatched input
     * yields SANSSERIF, and only unmatched input logs a warning. For example "SERIF" gives SERIF,
     * but "serif" gives SANSSERIF.
     */
    public static StockFontFace getFontFaceForName(String strFontFaceName) {
        StockFontFace fontFace = StockFontFace.SANSSERIF;
        if (strFontFaceName != null) {
            try {
                fontFace = StockFontFace.valueOf(strFontFaceName);
            } catch (IllegalArgumentException e){
                Log.w(TAG, "Unsupported font face name: " + strFontFaceName + " using default SANSSERIF font face");
            }
        }
        return fontFace;
    }

    /**
     * Unlike createFont there is no fallback: asset-backed families and unknown names both give
     * null, and a null name throws on toLowerCase. For example "Arial" gives SANSSERIF and "Lato"
     * gives null.
     */
    static public StockFontFace getStockFontForFontName(String fontName) {
        FontCreator creator = FONT_MAP.get(fontName.toLowerCase());
        if (creator instanceof StockFontCreator) {
            return ((StockFontCreator) creator).getStockFontFace();
        } else {
            return null;
        }
    }

    /**
     * Synchronizing on the class makes the lookup and the insert one step, so two threads asking
     * for the same path never both load it.
     */
    private static synchronized Typeface getAssetTypefaceFromCache(String fontName) {
        Log.d(TAG, "getAssetTypefaceFromCache fontName=" + fontName);

        Map<String, Typeface> cache = s_typefaceCache;

        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            // Uses the application context's AssetManager, so the cached Typeface does not depend
            // on any one activity.
            typeface = Typeface.createFromAsset(ApplicationUtility.getApplicationContext().getAssets(), fontName);
            cache.put(fontName, typeface);
        }
        return typeface;
    }

    /**
     * Each returned name is a FONT_MAP key once lowercased, so createFont resolves it without
     * falling back. Blocks other than Coptic, Greek, Greek Extended, Hebrew and Syriac give null,
     * and the caller keeps whatever font it already had.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getBestFontForUnicodeBlock(Character.UnicodeBlock unicodeBlock) {
        if (unicodeBlock == Character.UnicodeBlock.COPTIC) {
            return "Antinoou";
        } else if (unicodeBlock == Character.UnicodeBlock.GREEK || unicodeBlock == Character.UnicodeBlock.GREEK_EXTENDED) {
            return "Gentium";
        } else if (unicodeBlock == Character.UnicodeBlock.HEBREW) {
            return "SBL Hebrew";
        } else if (unicodeBlock == Character.UnicodeBlock.SYRIAC) {
            return "Estrangelo Edessa";
        } else {
            return null;
        }
    }

    // Greek and Hebrew use the font selected by the user in the settings.
    // Syriac and Coptic have only one font choice each.

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getSelectedFontForUnicodeBlock(Character.UnicodeBlock unicodeBlock) {
        // Differs from getBestFontForUnicodeBlock only for Greek and Hebrew, which return the
        // user's settings. Those names pass through createFont's lookup like any other, so one
        // missing from FONT_MAP resolves to Sirba.
        if (unicodeBlock == Character.UnicodeBlock.COPTIC) {
            return "Antinoou";
        } else if (unicodeBlock == Character.UnicodeBlock.GREEK || unicodeBlock == Character.UnicodeBlock.GREEK_EXTENDED) {
            return settingsModel.getGreekFont();
        } else if (unicodeBlock == Character.UnicodeBlock.HEBREW) {
            return settingsModel.getHebrewFont();
        } else if (unicodeBlock == Character.UnicodeBlock.SYRIAC) {
            return "Estrangelo Edessa";
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getSelectedFontForLanguage(String language) {
        // Codes are compared exactly and with case, with the literal first, so a null language
        // returns null without throwing. "cop", "el", "he" and "syr" line up with the Coptic,
        // Greek, Hebrew and Syriac cases above; "EL" returns null.
        if ("cop".equals(language)) {
            return "Antinoou";
        } else if ("el".equals(language)) {
            return settingsModel.getGreekFont();
        } else if ("he".equals(language)) {
            return settingsModel.getHebrewFont();
        } else if ("syr".equals(language)) {
            return "Estrangelo Edessa";
        } else {
            return null;
        }
    }
}
