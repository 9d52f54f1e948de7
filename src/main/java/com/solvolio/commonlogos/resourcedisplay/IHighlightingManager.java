/*
 * Contract for looking up visual markup styles, either by style path or as the active style, both
 * of which may be null. It also applies a style to a resource text range, with a flag for
 * user-initiated requests, and returns a boolean.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;

import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;

public interface IHighlightingManager {
    @Nullable
    VisualMarkupNamedStyle getStyleByStylePath(String path);
    
    @Nullable
    VisualMarkupNamedStyle getActiveMarkupStyle();

    boolean createHighlightForTextRange(ResourceTextRange resourceTextRange, VisualMarkupNamedStyle markupStyle, boolean isUserInitiated);
}
