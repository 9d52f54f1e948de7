/*
 * Binds the completed-plan list item layout. inflate creates it from
 * R.layout.reading_plan_reading_plans_list_item_complete, and bind resolves the cover image, the
 * kebab menu and the title by id, stopping at the first one absent. The root must be a
 * ConstraintLayout and is also exposed as libraryInfoRow.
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

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

public final class ReadingPlanReadingPlansListItemCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final ImageView kebabMenu;

  @NonNull
  public final ConstraintLayout libraryInfoRow;

  @NonNull
  public final TextView readingPlanTitle;

  /**
   * Only bind calls this, with views it has already checked for null.
   */
  private ReadingPlanReadingPlansListItemCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoverImageView coverImage, @NonNull ImageView kebabMenu,
      @NonNull ConstraintLayout libraryInfoRow, @NonNull TextView readingPlanTitle) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.kebabMenu = kebabMenu;
    this.libraryInfoRow = libraryInfoRow;
    this.readingPlanTitle = readingPlanTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemCompleteBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a non-null parent is required only when attachToParent is true, since it
    // is then dereferenced to add the root.
    View root = inflater.inflate(R.layout.reading_plan_reading_plans_list_item_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemCompleteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cover_image;
      CoverImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // Reuses the root rather than looking it up, so this step cannot reach the missing-view
      // path; a root of another type raises a ClassCastException instead.
      ConstraintLayout libraryInfoRow = (ConstraintLayout) rootView;

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      return new ReadingPlanReadingPlansListItemCompleteBinding((ConstraintLayout) rootView,
          coverImage, kebabMenu, libraryInfoRow, readingPlanTitle);
    }
    // id names the lookup that failed. For example, it is kebab_menu if the cover image was found
    // but the menu was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
