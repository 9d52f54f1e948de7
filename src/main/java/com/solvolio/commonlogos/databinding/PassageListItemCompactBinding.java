/*
 * Wraps the passage_list_item_compact layout, exposing a checkbox, a title text and the root
 * ConstraintLayout as typed fields. inflate builds the tree and hands it to bind, which looks up
 * the two children and throws naming the first missing ID.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class PassageListItemCompactBinding implements ViewBinding {
    public final CheckBox listItemCompactCheckbox;
    /**
     * The same object as rootView, exposed publicly so callers can reach the root through a named
     * field.
     */
    public final ConstraintLayout listItemCompactConstraint;
    public final TextView listItemCompactTitle;
    private final ConstraintLayout rootView;

    private PassageListItemCompactBinding(ConstraintLayout rootView, CheckBox listItemCompactCheckbox, ConstraintLayout listItemCompactConstraint, TextView listItemCompactTitle) {
        this.rootView = rootView;
        this.listItemCompactCheckbox = listItemCompactCheckbox;
        this.listItemCompactConstraint = listItemCompactConstraint;
        this.listItemCompactTitle = listItemCompactTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PassageListItemCompactBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here; whether the root is added to it is decided
        // by attachToParent.
        View root = inflater.inflate(R.layout.passage_list_item_compact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PassageListItemCompactBinding bind(View rootView) {
        int id = R.id.list_item_compact_checkbox;
        CheckBox listItemCompactCheckbox = (CheckBox) rootView.findViewById(id);
        if (listItemCompactCheckbox != null) {
            // Taken from the root itself rather than looked up, so no ID check applies; the cast
            // throws ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout listItemCompactConstraint = (ConstraintLayout) rootView;
            id = R.id.list_item_compact_title;
            TextView listItemCompactTitle = (TextView) rootView.findViewById(id);
            if (listItemCompactTitle != null) {
                return new PassageListItemCompactBinding((ConstraintLayout) rootView, listItemCompactCheckbox, listItemCompactConstraint, listItemCompactTitle);
            }
        }
        // id holds the last ID tried, so a missing title reports list_item_compact_title and a
        // missing checkbox reports list_item_compact_checkbox.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
