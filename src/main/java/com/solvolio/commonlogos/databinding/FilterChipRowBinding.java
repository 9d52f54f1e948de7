/*
 * Binds the filter chip row layout, whose ConstraintLayout root holds title and count text, a
 * remove icon, an apply-to-all text and an inner ConstraintLayout. Both inflate overloads end in
 * bind. bind finds the five children in a fixed order and stops at the first one missing, so the
 * exception names only that one even when several are absent.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class FilterChipRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView applyToAll;

  @NonNull
  public final ConstraintLayout chipBubble;

  @NonNull
  public final TextView chipCount;

  @NonNull
  public final TextView chipTitle;

  @NonNull
  public final ImageView removeTag;

  private FilterChipRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView applyToAll,
      @NonNull ConstraintLayout chipBubble, @NonNull TextView chipCount,
      @NonNull TextView chipTitle, @NonNull ImageView removeTag) {
    this.rootView = rootView;
    this.applyToAll = applyToAll;
    this.chipBubble = chipBubble;
    this.chipCount = chipCount;
    this.chipTitle = chipTitle;
    this.removeTag = removeTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterChipRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterChipRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. If attachToParent is true but parent is null,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.filter_chip_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterChipRowBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run apply_to_all, chip_bubble, chip_count, chip_title, then remove_tag. If
    // chip_count and remove_tag were both missing, id would still be chip_count at the break, so
    // only that name appears in the message.
    missingId: {
      id = R.id.apply_to_all;
      TextView applyToAll = rootView.findViewById(id);
      if (applyToAll == null) {
        break missingId;
      }

      id = R.id.chip_bubble;
      ConstraintLayout chipBubble = rootView.findViewById(id);
      if (chipBubble == null) {
        break missingId;
      }

      id = R.id.chip_count;
      TextView chipCount = rootView.findViewById(id);
      if (chipCount == null) {
        break missingId;
      }

      id = R.id.chip_title;
      TextView chipTitle = rootView.findViewById(id);
      if (chipTitle == null) {
        break missingId;
      }

      id = R.id.remove_tag;
      ImageView removeTag = rootView.findViewById(id);
      if (removeTag == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout fails with
      // ClassCastException, even after all five lookups succeed.
      return new FilterChipRowBinding((ConstraintLayout) rootView, applyToAll, chipBubble,
          chipCount, chipTitle, removeTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
