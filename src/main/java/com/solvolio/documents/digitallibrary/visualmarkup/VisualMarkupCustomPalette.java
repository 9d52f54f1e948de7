/*
 * A palette in the Custom category whose styles are exactly the list given when it was built.
 */
package com.solvolio.documents.digitallibrary.visualmarkup;

import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyleCategory;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette;

import java.util.List;

public class VisualMarkupCustomPalette extends VisualMarkupPalette {
    private final List<VisualMarkupNamedStyle> m_styles;

    public VisualMarkupCustomPalette(String name, List<VisualMarkupNamedStyle> styles) {
        super(VisualMarkupNamedStyleCategory.Custom, name);
        // The list is kept by reference, so later changes by the caller show through
        // getPaletteStyles.
        m_styles = styles;
    }

    @Override
    public List<VisualMarkupNamedStyle> getPaletteStyles() {
        return m_styles;
    }
}
