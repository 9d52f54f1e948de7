/*
 * Wraps the prayers2_prayer_list_item layout: a ConstraintLayout root with four image views and
 * two text views held as final fields. inflate creates the tree and calls bind, which finds the
 * six children in declaration order and either builds the binding with all of them or throws with
 * the resource name of the first one absent.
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

public final class Prayers2PrayerListItemBinding implements ViewBinding {
    public final ImageView kebabMenu;
    public final ImageView markAsPrayedButtonImage;
    public final ImageView prayerDuePrayerIndicator;
    public final ImageView prayerScheduledIcon;
    public final TextView prayerSubtitle;
    public final TextView prayerTitle;
    /**
     * Returned by getRoot; the other fields were found on this view or its descendants, so placing
     * it places them too.
     */
    private final ConstraintLayout rootView;

    private Prayers2PrayerListItemBinding(ConstraintLayout rootView, ImageView kebabMenu, ImageView markAsPrayedButtonImage, ImageView prayerDuePrayerIndicator, ImageView prayerScheduledIcon, TextView prayerSubtitle, TextView prayerTitle) {
        this.rootView = rootView;
        this.kebabMenu = kebabMenu;
        this.markAsPrayedButtonImage = markAsPrayedButtonImage;
        this.prayerDuePrayerIndicator = prayerDuePrayerIndicator;
        this.prayerScheduledIcon = prayerScheduledIcon;
        this.prayerSubtitle = prayerSubtitle;
        this.prayerTitle = prayerTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static Prayers2PrayerListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout parameters at this point; adding is left to the
        // attachToParent check.
        View root = inflater.inflate(R.layout.prayers2_prayer_list_item, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here with NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static Prayers2PrayerListItemBinding bind(View rootView) {
        // id tracks the ID being looked up, so after a failed check it names exactly the missing
        // view; for example, with kebab_menu and mark_as_prayed_button_image found but
        // prayer_due_prayer_indicator absent, the message names prayer_due_prayer_indicator.
        int id = R.id.kebab_menu;
        ImageView kebabMenu = (ImageView) rootView.findViewById(id);
        if (kebabMenu != null) {
            id = R.id.mark_as_prayed_button_image;
            ImageView markAsPrayedButtonImage = (ImageView) rootView.findViewById(id);
            if (markAsPrayedButtonImage != null) {
                id = R.id.prayer_due_prayer_indicator;
                ImageView prayerDuePrayerIndicator = (ImageView) rootView.findViewById(id);
                if (prayerDuePrayerIndicator != null) {
                    id = R.id.prayer_scheduled_icon;
                    ImageView prayerScheduledIcon = (ImageView) rootView.findViewById(id);
                    if (prayerScheduledIcon != null) {
                        id = R.id.prayer_subtitle;
                        TextView prayerSubtitle = (TextView) rootView.findViewById(id);
                        if (prayerSubtitle != null) {
                            id = R.id.prayer_title;
                            TextView prayerTitle = (TextView) rootView.findViewById(id);
                            if (prayerTitle != null) {
                                // All six lookups returned non-null; the root is cast to
                                // ConstraintLayout, which throws ClassCastException for any other
                                // root type.
                                return new Prayers2PrayerListItemBinding((ConstraintLayout) rootView, kebabMenu, markAsPrayedButtonImage, prayerDuePrayerIndicator, prayerScheduledIcon, prayerSubtitle, prayerTitle);
                            }
                        }
                    }
                }
            }
        }
        // Shared failure path for every null branch; the thrown NullPointerException carries the
        // resource name rather than the raw integer ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
