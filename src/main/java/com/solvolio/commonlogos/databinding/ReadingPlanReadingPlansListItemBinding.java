/*
 * Binds the reading plan list item layout into typed fields. inflate creates the tree from
 * R.layout.reading_plan_reading_plans_list_item, and bind fetches nine children by id before
 * calling the private constructor. The root must be a ConstraintLayout and is reused as
 * libraryInfoRow. Any child absent from the tree stops binding with a NullPointerException that
 * names its id, so the layout and this class must keep the same ids.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

public final class ReadingPlanReadingPlansListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final ImageView dueIcon;

  @NonNull
  public final TextView dueText;

  @NonNull
  public final ImageView kebabMenu;

  @NonNull
  public final ConstraintLayout libraryInfoRow;

  @NonNull
  public final TextView readingPlanTitle;

  @NonNull
  public final ProgressBar readingProgressBar;

  @NonNull
  public final TextView readingProgressText;

  @NonNull
  public final NetworkImageView sharedGroupIcon;

  @NonNull
  public final TextView sharedGroupTitle;

  /**
   * Parameters of the same type, such as dueIcon and kebabMenu or the four TextView views, depend
   * on matching the argument order in bind. A swap compiles but binds the wrong view.
   */
  private ReadingPlanReadingPlansListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoverImageView coverImage, @NonNull ImageView dueIcon, @NonNull TextView dueText,
      @NonNull ImageView kebabMenu, @NonNull ConstraintLayout libraryInfoRow,
      @NonNull TextView readingPlanTitle, @NonNull ProgressBar readingProgressBar,
      @NonNull TextView readingProgressText, @NonNull NetworkImageView sharedGroupIcon,
      @NonNull TextView sharedGroupTitle) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.dueIcon = dueIcon;
    this.dueText = dueText;
    this.kebabMenu = kebabMenu;
    this.libraryInfoRow = libraryInfoRow;
    this.readingPlanTitle = readingPlanTitle;
    this.readingProgressBar = readingProgressBar;
    this.readingProgressText = readingProgressText;
    this.sharedGroupIcon = sharedGroupIcon;
    this.sharedGroupTitle = sharedGroupTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching is false gives the root layout parameters from that parent
    // without adding it; the add below happens only on request.
    View root = inflater.inflate(R.layout.reading_plan_reading_plans_list_item, parent, false);
    // parent is dereferenced here, so callers must supply one whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the error path after it; finishing the block
    // means every child was found.
    missingId: {
      id = R.id.cover_image;
      CoverImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.due_icon;
      ImageView dueIcon = rootView.findViewById(id);
      if (dueIcon == null) {
        break missingId;
      }

      id = R.id.due_text;
      TextView dueText = rootView.findViewById(id);
      if (dueText == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // No id is assigned for this step, so if binding fails later, the reported id is always one
      // of the looked-up children and never the root.
      ConstraintLayout libraryInfoRow = (ConstraintLayout) rootView;

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      id = R.id.reading_progress_bar;
      ProgressBar readingProgressBar = rootView.findViewById(id);
      if (readingProgressBar == null) {
        break missingId;
      }

      id = R.id.reading_progress_text;
      TextView readingProgressText = rootView.findViewById(id);
      if (readingProgressText == null) {
        break missingId;
      }

      id = R.id.shared_group_icon;
      // sharedGroupIcon must be a Volley NetworkImageView; a view of another class under this id
      // fails at the cast, not with the missing-view message.
      NetworkImageView sharedGroupIcon = rootView.findViewById(id);
      if (sharedGroupIcon == null) {
        break missingId;
      }

      id = R.id.shared_group_title;
      TextView sharedGroupTitle = rootView.findViewById(id);
      if (sharedGroupTitle == null) {
        break missingId;
      }

      return new ReadingPlanReadingPlansListItemBinding((ConstraintLayout) rootView, coverImage,
          dueIcon, dueText, kebabMenu, libraryInfoRow, readingPlanTitle, readingProgressBar,
          readingProgressText, sharedGroupIcon, sharedGroupTitle);
    }
    // Trace: with due_text absent, id was last set to R.id.due_text, so the message ends in
    // id/due_text, and kebab_menu and the views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
