/*
 * Maps between note markup kinds and visual markup style paths, in both directions.
 * getMarkupStylePath turns a stored kind, plus a custom path, into the path to draw with.
 * getMarkupAttributesForMarkupStyle goes the other way: it reads a named style and fills a
 * ParamForMarkupStyle with the kind, the custom path and the colour to store on the note. Only the
 * colour step consults its input flag, and it reads the active note colour from the application
 * context.
 */
package com.solvolio.documents.contracts.notes;

import android.util.Log;

import com.solvolio.commonlogos.notes.NoteIndicatorView;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

public final class NoteMarkupUtility {
    /**
     * Acts as both input and result: the final in-flags are fixed at construction, and the mutable
     * out-fields are written by getMarkupAttributesForMarkupStyle.
     */
    public static final class ParamForMarkupStyle {
        public ParamForMarkupStyle() {
            this(true, true, true);
        }

        public ParamForMarkupStyle(boolean inMarkupKind, boolean inStylePath, boolean inMarkupColor) {
            this.inMarkupColor = inMarkupColor;
            this.inMarkupKind = inMarkupKind;
            this.inStylePath = inStylePath;
        }

        public String outStylePath;
        public NoteMarkupKind outMarkupKind;
        public Integer outMarkupColor;

        public final boolean inMarkupKind;
        public final boolean inStylePath;
        public final boolean inMarkupColor;
    }


    /**
     * The markupStylePath argument is returned only for Custom and for the default branch. Every
     * other kind maps to a fixed internal or named path and ignores the argument.
     */
    public static String getMarkupStylePath(NoteMarkupKind markupKind, String markupStylePath) {
        switch (markupKind) {
            case None:
                return VisualMarkupInternalStyle.NoHighlightStyle.getStylePath();
            case Highlight:
                return VisualMarkupInternalStyle.HighlightWithColorStyleDefault.getStylePath();
            case Glow:
                return "YellowGlow"; // Glow selection
            case Underline:
                Log.w(
                    "NoteMarkupUtility",
                    "note markup kind is NoteMarkupKindUnderline; displaying as PencilUnderline");
                // Plain Underline has no style of its own here, so it is drawn with the pencil
                // underline and a warning is logged.
                return "PencilUnderline";
            case DoubleUnderline:
                return "DoubleUnderline";
            case Custom:
                return markupStylePath;
            default:
                Log.e(
                    "NoteMarkupUtility",
                    "Completely unrecognized note markup kind: " + markupKind.name());
                return markupStylePath;
        }
    }

    public static ParamForMarkupStyle getMarkupAttributesForMarkupStyle(
        VisualMarkupNamedStyle markupStyle) {
        ParamForMarkupStyle markupAttributes = new ParamForMarkupStyle();

        // For a null style the result comes back with every out-field still null, including
        // outMarkupKind. Callers therefore cannot assume a kind is always set.
        if (markupStyle == null) {
            return markupAttributes;
        }

        markupAttributes.outMarkupColor = null;
        markupAttributes.outStylePath = null;

        // Highlight is kept both for an empty style path and for internal highlight styles.
        markupAttributes.outMarkupKind = NoteMarkupKind.Highlight; // default highlight markup kind
        if (!StringUtility.isNullOrEmpty(markupStyle.getStylePath())) {
            // Internal highlight styles store no path; only the colour is recorded, and only when
            // inMarkupColor asks for it.
            if (VisualMarkupInternalStyle.isInternalHighlightStyle(markupStyle)) {
                if (markupAttributes.inMarkupColor) {
                    markupAttributes.outMarkupColor = NoteIndicatorView.getActiveNoteColor(
                        ApplicationUtility.getApplicationContext());
                }
            }
            else if (markupStyle instanceof VisualMarkupInternalStyle) {
                // Among the other internal styles, only NoHighlightStyle changes the kind; any
                // other internal style stays Highlight with no path.
                if (markupStyle == VisualMarkupInternalStyle.NoHighlightStyle) {
                    markupAttributes.outMarkupKind = NoteMarkupKind.None;
                }
            } else {
                // Any style that is not internal is stored by its path as a Custom kind, which
                // getMarkupStylePath later hands back unchanged.
                markupAttributes.outStylePath = markupStyle.getStylePath();
                markupAttributes.outMarkupKind = NoteMarkupKind.Custom;
            }
        }

        return markupAttributes;
    }
}
