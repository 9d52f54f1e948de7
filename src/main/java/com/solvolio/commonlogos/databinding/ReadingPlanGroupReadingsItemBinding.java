/*
 * Turns a reading_plan_group_readings_item row into typed view fields, so callers skip repeated
 * findViewById calls. inflate builds the tree and passes it to bind. bind searches eight child ids
 * in alphabetical field order and constructs the binding only after all of them are found; the
 * first absent id is named in a NullPointerException. libraryInfoRow is not searched: it is the
 * root view itself, cast to ConstraintLayout.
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

import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.R;

public final class ReadingPlanGroupReadingsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView collaboratorCount;

  @NonNull
  public final TextView dot;

  @NonNull
  public final ImageView groupIcon;

  /**
   * A Volley NetworkImageView, typed apart from groupIcon so callers can use its URL-loading
   * methods.
   */
  @NonNull
  public final NetworkImageView invitedByIcon;

  @NonNull
  public final TextView invitedByPersonName;

  @NonNull
  public final TextView invitedGroupTitle;

  @NonNull
  public final TextView lastModificationTime;

  /**
   * Same object as rootView; bind sets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout libraryInfoRow;

  @NonNull
  public final TextView readingPlanTitle;

  private ReadingPlanGroupReadingsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView collaboratorCount, @NonNull TextView dot, @NonNull ImageView groupIcon,
      @NonNull NetworkImageView invitedByIcon, @NonNull TextView invitedByPersonName,
      @NonNull TextView invitedGroupTitle, @NonNull TextView lastModificationTime,
      @NonNull ConstraintLayout libraryInfoRow, @NonNull TextView readingPlanTitle) {
    this.rootView = rootView;
    this.collaboratorCount = collaboratorCount;
    this.dot = dot;
    this.groupIcon = groupIcon;
    this.invitedByIcon = invitedByIcon;
    this.invitedByPersonName = invitedByPersonName;
    this.invitedGroupTitle = invitedGroupTitle;
    this.lastModificationTime = lastModificationTime;
    this.libraryInfoRow = libraryInfoRow;
    this.readingPlanTitle = readingPlanTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanGroupReadingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params. With attachToRoot false,
    // the returned view stays the row root, and the add below is done by hand, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.reading_plan_group_readings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanGroupReadingsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it naming the view that failed; e.g. with
      // collaborator_count present and dot absent, id ends as R.id.dot and group_icon is never
      // searched.
      id = R.id.collaborator_count;
      TextView collaboratorCount = rootView.findViewById(id);
      if (collaboratorCount == null) {
        break missingId;
      }

      id = R.id.dot;
      TextView dot = rootView.findViewById(id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.group_icon;
      ImageView groupIcon = rootView.findViewById(id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.invited_by_icon;
      NetworkImageView invitedByIcon = rootView.findViewById(id);
      if (invitedByIcon == null) {
        break missingId;
      }

      id = R.id.invited_by_person_name;
      TextView invitedByPersonName = rootView.findViewById(id);
      if (invitedByPersonName == null) {
        break missingId;
      }

      id = R.id.invited_group_title;
      TextView invitedGroupTitle = rootView.findViewById(id);
      if (invitedGroupTitle == null) {
        break missingId;
      }

      id = R.id.last_modification_time;
      TextView lastModificationTime = rootView.findViewById(id);
      if (lastModificationTime == null) {
        break missingId;
      }

      // This cast comes after seven successful lookups; a root that is not a ConstraintLayout
      // throws ClassCastException here, before reading_plan_title is checked.
      ConstraintLayout libraryInfoRow = (ConstraintLayout) rootView;

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      return new ReadingPlanGroupReadingsItemBinding((ConstraintLayout) rootView,
          collaboratorCount, dot, groupIcon, invitedByIcon, invitedByPersonName, invitedGroupTitle,
          lastModificationTime, libraryInfoRow, readingPlanTitle);
    }
    // getResourceName expands the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
