/*
 * Wraps the passage_list_item_med layout, exposing body and title texts, a checkbox and the root
 * ConstraintLayout. bind checks body, checkbox and title in that order and stops at the first
 * missing one, throwing with its resource name.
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

public final class PassageListItemMedBinding implements ViewBinding {
    public final TextView listItemMedBody;
    public final CheckBox listItemMedCheckbox;
    /**
     * Refers to the same ConstraintLayout as rootView.
     */
    public final ConstraintLayout listItemMedConstraint;
    public final TextView listItemMedTitle;
    private final ConstraintLayout rootView;

    private PassageListItemMedBinding(ConstraintLayout rootView, TextView listItemMedBody, CheckBox listItemMedCheckbox, ConstraintLayout listItemMedConstraint, TextView listItemMedTitle) {
        this.rootView = rootView;
        this.listItemMedBody = listItemMedBody;
        this.listItemMedCheckbox = listItemMedCheckbox;
        this.listItemMedConstraint = listItemMedConstraint;
        this.listItemMedTitle = listItemMedTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PassageListItemMedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.passage_list_item_med, parent, false);
        // The root is added before bind runs, so if a required child is missing it is left inside
        // parent when the exception escapes.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PassageListItemMedBinding bind(View rootView) {
        int id = R.id.list_item_med_body;
        TextView listItemMedBody = (TextView) rootView.findViewById(id);
        if (listItemMedBody != null) {
            id = R.id.list_item_med_checkbox;
            CheckBox listItemMedCheckbox = (CheckBox) rootView.findViewById(id);
            if (listItemMedCheckbox != null) {
                // Assigned between the checkbox and title lookups but needs no null check because
                // it is the root view, cast to ConstraintLayout.
                ConstraintLayout listItemMedConstraint = (ConstraintLayout) rootView;
                id = R.id.list_item_med_title;
                TextView listItemMedTitle = (TextView) rootView.findViewById(id);
                if (listItemMedTitle != null) {
                    return new PassageListItemMedBinding((ConstraintLayout) rootView, listItemMedBody, listItemMedCheckbox, listItemMedConstraint, listItemMedTitle);
                }
            }
        }
        // Example: body and checkbox found, title null, so id was last set to list_item_med_title
        // and that name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
