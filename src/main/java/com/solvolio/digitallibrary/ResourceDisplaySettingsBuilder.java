/*
 * Collects optional display overrides through chained setters and builds a read-only
 * ResourceDisplaySettings from them. Each setter stores a boxed value, so a null field means that
 * setting was never chosen, and build copies the current fields into a new
 * WrappedResourceDisplaySettings. That wrapper answers each query in a fixed order: its own
 * override first, then a base settings object, then a built-in default. The red-letter preference
 * is different: it is read from the app-wide settings model on every call.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.utility.android.ApplicationUtility;

public final class ResourceDisplaySettingsBuilder
{
    /**
     * Boxed types let null stand for "not set", and the wrapper treats null as "fall through to
     * the base settings or the default".
     */
    private Float m_scaling;
    private ResourceDisplaySettings.ColorScheme m_colorScheme;
    private String m_fontName;
    private FontManager.StockFontFace m_fontFace;
    private Float m_lineSpacing;
    private Boolean m_inlineFootnotes;

    private ResourceDisplaySettings m_displaySettings;

    /**
     * Each call makes a new wrapper holding the values set so far, so setters called afterwards
     * affect only objects built later.
     */
    public ResourceDisplaySettings build()
    {
        return new WrappedResourceDisplaySettings(m_scaling, m_lineSpacing, m_colorScheme, m_fontName,
                                                  m_fontFace, m_displaySettings, m_inlineFootnotes);
    }

    public ResourceDisplaySettingsBuilder setColorScheme(ResourceDisplaySettings.ColorScheme colorScheme)
    {
        m_colorScheme = colorScheme;

        return this;
    }

    /**
     * The float is boxed on assignment, so once this is called the override is non-null even for
     * zero; setTextScaling(0f) replaces the default scale with 0.
     */
    public ResourceDisplaySettingsBuilder setTextScaling(float scaling)
    {
        m_scaling = scaling;

        return this;
    }

    public ResourceDisplaySettingsBuilder setStockFontFace(FontManager.StockFontFace fontFace)
    {
        m_fontFace = fontFace;

        return this;
    }

    public ResourceDisplaySettingsBuilder setShowInlineFootnotes(boolean showInlineFootnotes)
    {
        m_inlineFootnotes = showInlineFootnotes;

        return this;
    }

    public ResourceDisplaySettingsBuilder setLineSpacing(float leadingSpace)
    {
        m_lineSpacing = leadingSpace;

        return this;
    }

    /**
     * Layers overrides on top of an optional base settings object; when neither is present, each
     * getter returns its own built-in default.
     */
    private static class WrappedResourceDisplaySettings extends ResourceDisplaySettings
    {
        private final ColorScheme m_overrideColorScheme;
        private final Float m_overrideScaling;
        private final Float m_overrideLineSpacing;
        private final FontManager.StockFontFace m_overrideFontFace;
        private final String m_overrideFontName;
        private final ResourceDisplaySettings m_displaySettings;
        private final Boolean m_overrideShowInlineFootnotes;

        protected WrappedResourceDisplaySettings(Float overrideScaling, Float overrideLineSpacing,
                                                 ColorScheme overrideColorScheme, String overrideFontName,
                                                 FontManager.StockFontFace overrideFontFace,
                                                 ResourceDisplaySettings displaySettings,
                                                 Boolean overrideInlineFootnotes)
        {
            m_overrideColorScheme = overrideColorScheme;
            m_overrideScaling = overrideScaling;
            m_overrideLineSpacing = overrideLineSpacing;
            m_overrideFontName = overrideFontName;
            m_overrideFontFace = overrideFontFace;
            m_displaySettings = displaySettings;
            m_overrideShowInlineFootnotes = overrideInlineFootnotes;
        }

        @Override
        public ReadColumns getReadColumns()
        {
            // Read columns, scrolling mode and the Greek and Hebrew fonts have no override field,
            // so only the base settings or the default decide them.
            return (m_displaySettings != null ? m_displaySettings.getReadColumns() : ReadColumns.ONE);
        }

        @Override
        public boolean getIsScrollingReadView()
        {
            return (m_displaySettings != null ? m_displaySettings.getIsScrollingReadView() : false);
        }

        @Override
        public ColorScheme getColorScheme()
        {
            return (m_overrideColorScheme != null ? m_overrideColorScheme :
                    (m_displaySettings != null ? m_displaySettings.getColorScheme() : ColorScheme.DIALOG));
        }

        @Override
        public FontManager.StockFontFace getFontFace()
        {
            return (m_overrideFontFace != null ? m_overrideFontFace :
                    (m_displaySettings != null ? m_displaySettings.getFontFace() :
                                                 FontManager.StockFontFace.SERIF));
        }

        @Override
        public String getDefaultFont()
        {
            return (m_overrideFontName != null ? m_overrideFontName :
                    (m_displaySettings != null ? m_displaySettings.getDefaultFont() : "Sirba"));
        }

        @Override
        public String getGreekFont()
        {
            return (m_displaySettings != null ? m_displaySettings.getGreekFont() : "Sirba");
        }

        @Override
        public String getHebrewFont()
        {
            return (m_displaySettings != null ? m_displaySettings.getHebrewFont() : "SBL Hebrew");
        }

        @Override
        public float getTextScale()
        {
            // For example, after setTextScaling(1.5f) this returns 1.5; with no override and no
            // base settings it returns SettingsModel.getDefaultFontScale().
            return (m_overrideScaling != null ? m_overrideScaling :
                    (m_displaySettings != null ? m_displaySettings.getTextScale() : SettingsModel.getDefaultFontScale()));
        }

        @Override
        public float getLineSpacing()
        {
            return (m_overrideLineSpacing != null ? m_overrideLineSpacing :
                    (m_displaySettings != null ? m_displaySettings.getLineSpacing() : 0));
        }

        @Override
        public boolean getShowWordsOfChristRed()
        {
            // Ignores the overrides and the base settings and queries the shared settings model
            // each time, so a change there shows without rebuilding.
            return LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).
                                 getShowWordsOfChristRed();
        }

        @Override
        public boolean getShowInlineFootnotes()
        {
            return (m_overrideShowInlineFootnotes != null ? m_overrideShowInlineFootnotes :
                    (m_displaySettings != null ? m_displaySettings.getShowInlineFootnotes() : true));
        }

    }

}
