/*
 * Binds a saved-items layout whose root may be any View: bind receives a view the caller already
 * has. It resolves seventeen required children: six cover images, six name TextViews, a guideline,
 * a background view, a more-count message, a subtitle and a title. It throws naming the first
 * absent id, or builds the binding through the private constructor. All fields are final and
 * non-null afterwards.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

public final class HomepageCardSavedLayoutBinding implements ViewBinding {
  /**
   * Kept as a plain View; bind stores its argument without a cast, so no root type is enforced.
   */
  @NonNull
  private final View rootView;

  /**
   * coverImage1 to coverImage6 are six separate fields rather than an array, so code that walks
   * them must name each one.
   */
  @NonNull
  public final CoverImageView coverImage1;

  @NonNull
  public final CoverImageView coverImage2;

  @NonNull
  public final CoverImageView coverImage3;

  @NonNull
  public final CoverImageView coverImage4;

  @NonNull
  public final CoverImageView coverImage5;

  @NonNull
  public final CoverImageView coverImage6;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View lowerSectionBackground;

  /**
   * Resolved like the others; bind fails if it is absent, even when the layout would not show it.
   */
  @NonNull
  public final TextView moreCountMessage;

  @NonNull
  public final TextView name1;

  @NonNull
  public final TextView name2;

  @NonNull
  public final TextView name3;

  @NonNull
  public final TextView name4;

  @NonNull
  public final TextView name5;

  @NonNull
  public final TextView name6;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Only stores the references; bind has already checked each one against null.
   */
  private HomepageCardSavedLayoutBinding(@NonNull View rootView,
      @NonNull CoverImageView coverImage1, @NonNull CoverImageView coverImage2,
      @NonNull CoverImageView coverImage3, @NonNull CoverImageView coverImage4,
      @NonNull CoverImageView coverImage5, @NonNull CoverImageView coverImage6,
      @NonNull Guideline guideline, @NonNull View lowerSectionBackground,
      @NonNull TextView moreCountMessage, @NonNull TextView name1, @NonNull TextView name2,
      @NonNull TextView name3, @NonNull TextView name4, @NonNull TextView name5,
      @NonNull TextView name6, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.coverImage1 = coverImage1;
    this.coverImage2 = coverImage2;
    this.coverImage3 = coverImage3;
    this.coverImage4 = coverImage4;
    this.coverImage5 = coverImage5;
    this.coverImage6 = coverImage6;
    this.guideline = guideline;
    this.lowerSectionBackground = lowerSectionBackground;
    this.moreCountMessage = moreCountMessage;
    this.name1 = name1;
    this.name2 = name2;
    this.name3 = name3;
    this.name4 = name4;
    this.name5 = name5;
    this.name6 = name6;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The caller inflates or finds the view and passes its root here. Lookups start at cover_image_1
   * and end at title, and the first absent id is the one reported.
   */
  @NonNull
  public static HomepageCardSavedLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view, leaving its id for the error.
    int id;
    missingId: {
      id = R.id.cover_image_1;
      CoverImageView coverImage1 = rootView.findViewById(id);
      if (coverImage1 == null) {
        break missingId;
      }

      id = R.id.cover_image_2;
      CoverImageView coverImage2 = rootView.findViewById(id);
      if (coverImage2 == null) {
        break missingId;
      }

      id = R.id.cover_image_3;
      CoverImageView coverImage3 = rootView.findViewById(id);
      if (coverImage3 == null) {
        break missingId;
      }

      id = R.id.cover_image_4;
      CoverImageView coverImage4 = rootView.findViewById(id);
      if (coverImage4 == null) {
        break missingId;
      }

      id = R.id.cover_image_5;
      CoverImageView coverImage5 = rootView.findViewById(id);
      if (coverImage5 == null) {
        break missingId;
      }

      id = R.id.cover_image_6;
      CoverImageView coverImage6 = rootView.findViewById(id);
      if (coverImage6 == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.lower_section_background;
      View lowerSectionBackground = rootView.findViewById(id);
      if (lowerSectionBackground == null) {
        break missingId;
      }

      id = R.id.more_count_message;
      TextView moreCountMessage = rootView.findViewById(id);
      if (moreCountMessage == null) {
        break missingId;
      }

      id = R.id.name_1;
      TextView name1 = rootView.findViewById(id);
      if (name1 == null) {
        break missingId;
      }

      id = R.id.name_2;
      TextView name2 = rootView.findViewById(id);
      if (name2 == null) {
        break missingId;
      }

      id = R.id.name_3;
      TextView name3 = rootView.findViewById(id);
      if (name3 == null) {
        break missingId;
      }

      id = R.id.name_4;
      TextView name4 = rootView.findViewById(id);
      if (name4 == null) {
        break missingId;
      }

      id = R.id.name_5;
      TextView name5 = rootView.findViewById(id);
      if (name5 == null) {
        break missingId;
      }

      id = R.id.name_6;
      TextView name6 = rootView.findViewById(id);
      if (name6 == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // rootView goes in uncast, so unlike the CardView bindings this step cannot throw
      // ClassCastException.
      return new HomepageCardSavedLayoutBinding(rootView, coverImage1, coverImage2, coverImage3,
          coverImage4, coverImage5, coverImage6, guideline, lowerSectionBackground, moreCountMessage,
          name1, name2, name3, name4, name5, name6, subtitle, title);
    }
    // Maps the id left by the failing lookup to its resource name, e.g. one ending in id/name_4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
