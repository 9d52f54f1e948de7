/*
 * Binds the drill-down row layout. inflate creates it from
 * R.layout.reading_plan_reading_plans_list_drill_down and passes the root to bind, which finds the
 * arrow, the icon and the title by id in that order and stops at the first one missing. The root
 * doubles as libraryInfoRow, so it must be a ConstraintLayout.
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

public final class ReadingPlanReadingPlansListDrillDownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView drillDownArrow;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout libraryInfoRow;

  @NonNull
  public final TextView readingPlanTitle;

  /**
   * Only bind creates instances. drillDownArrow and icon are both ImageView, so swapping them here
   * would still compile.
   */
  private ReadingPlanReadingPlansListDrillDownBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView drillDownArrow, @NonNull ImageView icon,
      @NonNull ConstraintLayout libraryInfoRow, @NonNull TextView readingPlanTitle) {
    this.rootView = rootView;
    this.drillDownArrow = drillDownArrow;
    this.icon = icon;
    this.libraryInfoRow = libraryInfoRow;
    this.readingPlanTitle = readingPlanTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlansListDrillDownBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the optional parent only supplies layout parameters, and the
    // root is added just below when requested.
    View root = inflater.inflate(R.layout.reading_plan_reading_plans_list_drill_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlansListDrillDownBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.drill_down_arrow;
      ImageView drillDownArrow = rootView.findViewById(id);
      if (drillDownArrow == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // Taken from the root, so it needs no id and never takes the break; getRoot returns this
      // same object.
      ConstraintLayout libraryInfoRow = (ConstraintLayout) rootView;

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      return new ReadingPlanReadingPlansListDrillDownBinding((ConstraintLayout) rootView,
          drillDownArrow, icon, libraryInfoRow, readingPlanTitle);
    }
    // id still holds the id that failed, because each break follows its own assignment. For
    // example, a missing icon gives a message ending in id/icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
