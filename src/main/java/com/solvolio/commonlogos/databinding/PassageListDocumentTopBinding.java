/*
 * Wraps the view tree inflated from the passage_list_document_top layout and exposes its ten
 * required child views as typed final fields. Callers either call inflate, which builds the tree
 * and then hands it to bind, or call bind directly on a tree inflated elsewhere. bind looks up
 * each child by resource ID in a fixed order and throws one exception naming the first ID it
 * cannot find, so a constructed binding never holds a null field.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class PassageListDocumentTopBinding implements ViewBinding {
    public final ImageView drillDownArrow;
    public final ImageView modeButton;
    public final ConstraintLayout passageListHeader;
    public final ConstraintLayout passageListTranslation;
    public final ConstraintLayout passageListTranslationHeader;
    public final TextView passageListTranslationHeaderText;
    public final TextView passageListTranslationText;
    public final TextView passagesCount;
    public final TextView passagesText;
    /**
     * The root of the layout and the value getRoot returns, so callers attach or display this view
     * rather than any child field.
     */
    private final ConstraintLayout rootView;
    public final ImageView sortButton;

    /**
     * Private, so instances come only from bind; it stores references to views already found and
     * does no lookup or checking of its own.
     */
    private PassageListDocumentTopBinding(ConstraintLayout rootView, ImageView drillDownArrow, ImageView modeButton, ConstraintLayout passageListHeader, ConstraintLayout passageListTranslation, ConstraintLayout passageListTranslationHeader, TextView passageListTranslationHeaderText, TextView passageListTranslationText, TextView passagesCount, TextView passagesText, ImageView sortButton) {
        this.rootView = rootView;
        this.drillDownArrow = drillDownArrow;
        this.modeButton = modeButton;
        this.passageListHeader = passageListHeader;
        this.passageListTranslation = passageListTranslation;
        this.passageListTranslationHeader = passageListTranslationHeader;
        this.passageListTranslationHeaderText = passageListTranslationHeaderText;
        this.passageListTranslationText = passageListTranslationText;
        this.passagesCount = passagesCount;
        this.passagesText = passagesText;
        this.sortButton = sortButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PassageListDocumentTopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater use parent to build the root's
        // layout parameters without adding it, so whether it is added depends only on the
        // attachToParent flag below.
        View root = inflater.inflate(R.layout.passage_list_document_top, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        // The root is already added to parent before bind runs, so a missing child ID still throws
        // here after the view has been attached.
        return bind(root);
    }

    /**
     * Precondition: rootView must be a ConstraintLayout, since it is cast before construction, and
     * every listed ID must be found on it or one of its descendants.
     */
    public static PassageListDocumentTopBinding bind(View rootView) {
        // id is overwritten before each lookup, so on failure it still holds the ID whose lookup
        // returned null; for example, if drill_down_arrow and mode_button are found but
        // passage_list_header is not, id equals R.id.passage_list_header when the nesting falls
        // through.
        int id = R.id.drill_down_arrow;
        ImageView drillDownArrow = (ImageView) rootView.findViewById(id);
        if (drillDownArrow != null) {
            id = R.id.mode_button;
            ImageView modeButton = (ImageView) rootView.findViewById(id);
            if (modeButton != null) {
                id = R.id.passage_list_header;
                ConstraintLayout passageListHeader = (ConstraintLayout) rootView.findViewById(id);
                if (passageListHeader != null) {
                    id = R.id.passage_list_translation;
                    ConstraintLayout passageListTranslation = (ConstraintLayout) rootView.findViewById(id);
                    if (passageListTranslation != null) {
                        id = R.id.passage_list_translation_header;
                        ConstraintLayout passageListTranslationHeader = (ConstraintLayout) rootView.findViewById(id);
                        if (passageListTranslationHeader != null) {
                            id = R.id.passage_list_translation_header_text;
                            TextView passageListTranslationHeaderText = (TextView) rootView.findViewById(id);
                            if (passageListTranslationHeaderText != null) {
                                id = R.id.passage_list_translation_text;
                                TextView passageListTranslationText = (TextView) rootView.findViewById(id);
                                if (passageListTranslationText != null) {
                                    id = R.id.passages_count;
                                    TextView passagesCount = (TextView) rootView.findViewById(id);
                                    if (passagesCount != null) {
                                        id = R.id.passages_text;
                                        TextView passagesText = (TextView) rootView.findViewById(id);
                                        if (passagesText != null) {
                                            id = R.id.sort_button;
                                            ImageView sortButton = (ImageView) rootView.findViewById(id);
                                            if (sortButton != null) {
                                                // Reached only when all ten lookups succeeded; the
                                                // root cast throws ClassCastException if the tree's
                                                // root is some other view type.
                                                return new PassageListDocumentTopBinding((ConstraintLayout) rootView, drillDownArrow, modeButton, passageListHeader, passageListTranslation, passageListTranslationHeader, passageListTranslationHeaderText, passageListTranslationText, passagesCount, passagesText, sortButton);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric ID into its resource name so the message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
