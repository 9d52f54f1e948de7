/*
 * Gives typed access to the tablet reading-plan card, which has thirteen required children. It
 * carries the nine resolved by the mobile binding plus a cover image, a session date and two
 * session-reading TextViews. inflate builds homepage_card_reading_plan_tablet and hands its root
 * to bind. bind finds each child in a fixed order, stops at the first absent id and throws with
 * its name, or else builds the binding through the private constructor. Every field is final and
 * non-null once bind returns.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.devotions.ReadingPlanProgressIndicator;

public final class HomepageCardReadingPlanTabletBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A CoverImageView rather than a plain ImageView. The assignment in bind throws
   * ClassCastException if the view with this id is of another class.
   */
  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final TextView friendlySessionDate;

  @NonNull
  public final Guideline lowerSection;

  @NonNull
  public final TextView percentComplete;

  @NonNull
  public final TextView prompt;

  @NonNull
  public final ImageView readingPlanImage;

  @NonNull
  public final ReadingPlanProgressIndicator readingPlanProgressIndicator;

  @NonNull
  public final TextView readingsOverrideMessage;

  @NonNull
  public final View scrim;

  /**
   * sessionReadings and sessionReadingsMore are distinct required TextViews; bind checks each on
   * its own.
   */
  @NonNull
  public final TextView sessionReadings;

  @NonNull
  public final TextView sessionReadingsMore;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Takes every child already resolved and non-null, so it only stores references and does no
   * checks of its own.
   */
  private HomepageCardReadingPlanTabletBinding(@NonNull CardView rootView,
      @NonNull CoverImageView coverImage, @NonNull TextView friendlySessionDate,
      @NonNull Guideline lowerSection, @NonNull TextView percentComplete,
      @NonNull TextView prompt, @NonNull ImageView readingPlanImage,
      @NonNull ReadingPlanProgressIndicator readingPlanProgressIndicator,
      @NonNull TextView readingsOverrideMessage, @NonNull View scrim,
      @NonNull TextView sessionReadings, @NonNull TextView sessionReadingsMore,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.friendlySessionDate = friendlySessionDate;
    this.lowerSection = lowerSection;
    this.percentComplete = percentComplete;
    this.prompt = prompt;
    this.readingPlanImage = readingPlanImage;
    this.readingPlanProgressIndicator = readingPlanProgressIndicator;
    this.readingsOverrideMessage = readingsOverrideMessage;
    this.scrim = scrim;
    this.sessionReadings = sessionReadings;
    this.sessionReadingsMore = sessionReadingsMore;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false and adds the root itself when asked, so bind always receives
   * the card, never the parent. parent may be null only if attachToParent is false; otherwise
   * addView throws NullPointerException.
   */
  @NonNull
  public static HomepageCardReadingPlanTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.homepage_card_reading_plan_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first lookup that fails decides the message. With both cover_image and title missing, only
   * cover_image is named, because it is checked first.
   */
  @NonNull
  public static HomepageCardReadingPlanTabletBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view, leaving its id for the error.
    int id;
    missingId: {
      id = R.id.cover_image;
      CoverImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.friendly_session_date;
      TextView friendlySessionDate = rootView.findViewById(id);
      if (friendlySessionDate == null) {
        break missingId;
      }

      id = R.id.lower_section;
      Guideline lowerSection = rootView.findViewById(id);
      if (lowerSection == null) {
        break missingId;
      }

      id = R.id.percent_complete;
      TextView percentComplete = rootView.findViewById(id);
      if (percentComplete == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = rootView.findViewById(id);
      if (prompt == null) {
        break missingId;
      }

      id = R.id.reading_plan_image;
      ImageView readingPlanImage = rootView.findViewById(id);
      if (readingPlanImage == null) {
        break missingId;
      }

      id = R.id.reading_plan_progress_indicator;
      ReadingPlanProgressIndicator readingPlanProgressIndicator = rootView.findViewById(id);
      if (readingPlanProgressIndicator == null) {
        break missingId;
      }

      id = R.id.readings_override_message;
      TextView readingsOverrideMessage = rootView.findViewById(id);
      if (readingsOverrideMessage == null) {
        break missingId;
      }

      id = R.id.scrim;
      View scrim = rootView.findViewById(id);
      if (scrim == null) {
        break missingId;
      }

      id = R.id.session_readings;
      TextView sessionReadings = rootView.findViewById(id);
      if (sessionReadings == null) {
        break missingId;
      }

      id = R.id.session_readings_more;
      TextView sessionReadingsMore = rootView.findViewById(id);
      if (sessionReadingsMore == null) {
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

      // Casting here throws ClassCastException if the layout root is not a CardView; the lookups
      // above have already succeeded by then.
      return new HomepageCardReadingPlanTabletBinding((CardView) rootView, coverImage,
          friendlySessionDate, lowerSection, percentComplete, prompt, readingPlanImage,
          readingPlanProgressIndicator, readingsOverrideMessage, scrim, sessionReadings,
          sessionReadingsMore, subtitle, title);
    }
    // getResourceName turns the remembered numeric id into a package:type/entry string for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
