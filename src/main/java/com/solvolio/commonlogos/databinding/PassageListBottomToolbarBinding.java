/*
 * Binds a bottom selection toolbar whose ConstraintLayout root holds a divider, a multi-select
 * options image and a selected-count text view. bind checks the three children by id and exposes
 * the root a second time as selectionOptions. PassageListDocumentBinding calls this bind on a
 * nested view found inside its own layout.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class PassageListBottomToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView multiSelectOptions;

  @NonNull
  public final TextView numberSelected;

  /**
   * Same object as rootView, set from the root by cast rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout selectionOptions;

  private PassageListBottomToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull ImageView multiSelectOptions,
      @NonNull TextView numberSelected, @NonNull ConstraintLayout selectionOptions) {
    this.rootView = rootView;
    this.divider = divider;
    this.multiSelectOptions = multiSelectOptions;
    this.numberSelected = numberSelected;
    this.selectionOptions = selectionOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Checks divider, multi_select_options and number_selected in that order; the first one not
   * found under rootView is named in the thrown message.
   */
  @NonNull
  public static PassageListBottomToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.multi_select_options;
      ImageView multiSelectOptions = rootView.findViewById(id);
      if (multiSelectOptions == null) {
        break missingId;
      }

      id = R.id.number_selected;
      TextView numberSelected = rootView.findViewById(id);
      if (numberSelected == null) {
        break missingId;
      }

      // No lookup here, so this step cannot hit the missing-view path. A root that is not a
      // ConstraintLayout throws ClassCastException instead.
      ConstraintLayout selectionOptions = (ConstraintLayout) rootView;

      return new PassageListBottomToolbarBinding((ConstraintLayout) rootView, divider,
          multiSelectOptions, numberSelected, selectionOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
