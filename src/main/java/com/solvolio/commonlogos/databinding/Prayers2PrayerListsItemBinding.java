/*
 * Wraps the prayers2_prayer_lists_item layout, exposing two image views and four text views under
 * a ConstraintLayout root. inflate builds the tree, optionally adds it to parent, then calls bind;
 * bind finds each child by ID in a fixed order and throws with the name of the first ID not found,
 * so every field of a returned binding is non-null.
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

public final class Prayers2PrayerListsItemBinding implements ViewBinding {
    public final ImageView kebabMenu;
    public final ImageView prayerListIcon;
    public final TextView prayerListNewPrayersCount;
    public final TextView prayerListPrayersCount;
    public final TextView prayerListSubtitle;
    public final TextView prayerListTitle;
    /**
     * Set only by the constructor, and the single value getRoot returns.
     */
    private final ConstraintLayout rootView;

    private Prayers2PrayerListsItemBinding(ConstraintLayout rootView, ImageView kebabMenu, ImageView prayerListIcon, TextView prayerListNewPrayersCount, TextView prayerListPrayersCount, TextView prayerListSubtitle, TextView prayerListTitle) {
        this.rootView = rootView;
        this.kebabMenu = kebabMenu;
        this.prayerListIcon = prayerListIcon;
        this.prayerListNewPrayersCount = prayerListNewPrayersCount;
        this.prayerListPrayersCount = prayerListPrayersCount;
        this.prayerListSubtitle = prayerListSubtitle;
        this.prayerListTitle = prayerListTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static Prayers2PrayerListsItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout parameters suited to
        // parent, so a caller can pass attachToParent false and add the view later with those
        // parameters.
        View root = inflater.inflate(R.layout.prayers2_prayer_lists_item, parent, false);
        if (attachToParent) {
            // Attaching happens before bind runs, so a binding failure can leave the root already
            // inside parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static Prayers2PrayerListsItemBinding bind(View rootView) {
        // Each reassignment of id comes before its lookup, so the value left after a null check is
        // the missing view's ID; if only prayer_list_title is missing, id ends as
        // R.id.prayer_list_title.
        int id = R.id.kebab_menu;
        ImageView kebabMenu = (ImageView) rootView.findViewById(id);
        if (kebabMenu != null) {
            id = R.id.prayer_list_icon;
            ImageView prayerListIcon = (ImageView) rootView.findViewById(id);
            if (prayerListIcon != null) {
                id = R.id.prayer_list_new_prayers_count;
                TextView prayerListNewPrayersCount = (TextView) rootView.findViewById(id);
                if (prayerListNewPrayersCount != null) {
                    id = R.id.prayer_list_prayers_count;
                    TextView prayerListPrayersCount = (TextView) rootView.findViewById(id);
                    if (prayerListPrayersCount != null) {
                        id = R.id.prayer_list_subtitle;
                        TextView prayerListSubtitle = (TextView) rootView.findViewById(id);
                        if (prayerListSubtitle != null) {
                            id = R.id.prayer_list_title;
                            TextView prayerListTitle = (TextView) rootView.findViewById(id);
                            if (prayerListTitle != null) {
                                // Only reachable after all six checks pass; the cast of rootView
                                // assumes the layout's root is a ConstraintLayout.
                                return new Prayers2PrayerListsItemBinding((ConstraintLayout) rootView, kebabMenu, prayerListIcon, prayerListNewPrayersCount, prayerListPrayersCount, prayerListSubtitle, prayerListTitle);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the integer id into a package:type/name string for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
