/*
 * Wraps the reading plan top layout in typed references. inflate builds the view tree from
 * R.layout.reading_plan_reading_plan_top and hands its root to bind. bind looks up each required
 * child by id in a fixed order and passes them all to the private constructor. The root must be a
 * ConstraintLayout and serves both as getRoot and as readingPlanContainer. The first child that
 * cannot be found stops binding and is reported by its resource name in a NullPointerException.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * Instances come only from bind, since the constructor is private, and every public field points
 * into the same tree that getRoot returns.
 */
public final class ReadingPlanReadingPlanTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final ImageView externalLink;

  @NonNull
  public final NetworkImageView groupAvatar;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView nextReading;

  @NonNull
  public final Button nextReadingButton;

  @NonNull
  public final TextView nextReadingLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressSessionsCompleted;

  @NonNull
  public final ConstraintLayout readingPlanContainer;

  @NonNull
  public final TextView readingPlanTitle;

  @NonNull
  public final TextView readingSessionsRemainingCount;

  @NonNull
  public final TextView readingSessionsTitle;

  @NonNull
  public final TextView resourceTitle;

  @NonNull
  public final TextView seeCompleted;

  @NonNull
  public final ConstraintLayout shareGroup;

  @NonNull
  public final TextView sharedTitle;

  @NonNull
  public final View titleBackground;

  /**
   * Stores views that bind has already checked for null. The argument order must match the call in
   * bind, because many parameters share a type (TextView, View, ConstraintLayout) and a swap would
   * still compile.
   */
  private ReadingPlanReadingPlanTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoverImageView coverImage, @NonNull View divider1, @NonNull View divider2,
      @NonNull ImageView externalLink, @NonNull NetworkImageView groupAvatar,
      @NonNull TextView groupName, @NonNull TextView nextReading, @NonNull Button nextReadingButton,
      @NonNull TextView nextReadingLabel, @NonNull ProgressBar progressBar,
      @NonNull TextView progressSessionsCompleted, @NonNull ConstraintLayout readingPlanContainer,
      @NonNull TextView readingPlanTitle, @NonNull TextView readingSessionsRemainingCount,
      @NonNull TextView readingSessionsTitle, @NonNull TextView resourceTitle,
      @NonNull TextView seeCompleted, @NonNull ConstraintLayout shareGroup,
      @NonNull TextView sharedTitle, @NonNull View titleBackground) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.externalLink = externalLink;
    this.groupAvatar = groupAvatar;
    this.groupName = groupName;
    this.nextReading = nextReading;
    this.nextReadingButton = nextReadingButton;
    this.nextReadingLabel = nextReadingLabel;
    this.progressBar = progressBar;
    this.progressSessionsCompleted = progressSessionsCompleted;
    this.readingPlanContainer = readingPlanContainer;
    this.readingPlanTitle = readingPlanTitle;
    this.readingSessionsRemainingCount = readingSessionsRemainingCount;
    this.readingSessionsTitle = readingSessionsTitle;
    this.resourceTitle = resourceTitle;
    this.seeCompleted = seeCompleted;
    this.shareGroup = shareGroup;
    this.sharedTitle = sharedTitle;
    this.titleBackground = titleBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view given to bind, so it is the same object as readingPlanContainer.
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlanTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so here the parent only supplies
    // layout parameters and the view is added in a separate step.
    View root = inflater.inflate(R.layout.reading_plan_reading_plan_top, parent, false);
    // When attachToParent is true, parent must be non-null, as it is dereferenced; the root is
    // added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child is missing the exception is thrown after the root
    // has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlanTopBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block to the shared error path below. Reaching
    // the return inside means all nineteen looked-up views were found.
    missingId: {
      id = R.id.cover_image;
      // findViewById searches the root and its descendants and casts the result to the declared
      // type. A view with this id but another class fails with a ClassCastException rather than
      // the missing-view message.
      CoverImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = rootView.findViewById(id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = rootView.findViewById(id);
      // Trace: if cover_image and divider1 resolve but divider2 does not, id still holds
      // R.id.divider2 at this break. The error then names divider2, and the later lookups never
      // run.
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.external_link;
      ImageView externalLink = rootView.findViewById(id);
      if (externalLink == null) {
        break missingId;
      }

      id = R.id.group_avatar;
      NetworkImageView groupAvatar = rootView.findViewById(id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.next_reading;
      TextView nextReading = rootView.findViewById(id);
      if (nextReading == null) {
        break missingId;
      }

      id = R.id.next_reading_button;
      Button nextReadingButton = rootView.findViewById(id);
      if (nextReadingButton == null) {
        break missingId;
      }

      id = R.id.next_reading_label;
      TextView nextReadingLabel = rootView.findViewById(id);
      if (nextReadingLabel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_sessions_completed;
      TextView progressSessionsCompleted = rootView.findViewById(id);
      if (progressSessionsCompleted == null) {
        break missingId;
      }

      // The container is the root itself, not a lookup, so id is not changed here and this step
      // never takes the break. A root that is not a ConstraintLayout fails with a
      // ClassCastException at this cast instead.
      ConstraintLayout readingPlanContainer = (ConstraintLayout) rootView;

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      id = R.id.reading_sessions_remaining_count;
      TextView readingSessionsRemainingCount = rootView.findViewById(id);
      if (readingSessionsRemainingCount == null) {
        break missingId;
      }

      id = R.id.reading_sessions_title;
      TextView readingSessionsTitle = rootView.findViewById(id);
      if (readingSessionsTitle == null) {
        break missingId;
      }

      id = R.id.resource_title;
      TextView resourceTitle = rootView.findViewById(id);
      if (resourceTitle == null) {
        break missingId;
      }

      id = R.id.see_completed;
      TextView seeCompleted = rootView.findViewById(id);
      if (seeCompleted == null) {
        break missingId;
      }

      id = R.id.share_group;
      ConstraintLayout shareGroup = rootView.findViewById(id);
      if (shareGroup == null) {
        break missingId;
      }

      id = R.id.shared_title;
      TextView sharedTitle = rootView.findViewById(id);
      if (sharedTitle == null) {
        break missingId;
      }

      id = R.id.title_background;
      View titleBackground = rootView.findViewById(id);
      if (titleBackground == null) {
        break missingId;
      }

      return new ReadingPlanReadingPlanTopBinding((ConstraintLayout) rootView, coverImage, divider1,
          divider2, externalLink, groupAvatar, groupName, nextReading, nextReadingButton,
          nextReadingLabel, progressBar, progressSessionsCompleted, readingPlanContainer,
          readingPlanTitle, readingSessionsRemainingCount, readingSessionsTitle, resourceTitle,
          seeCompleted, shareGroup, sharedTitle, titleBackground);
    }
    // Reached only through a break, when id holds the first id whose lookup returned null.
    // getResourceName turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown before any binding object exists, so callers never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
