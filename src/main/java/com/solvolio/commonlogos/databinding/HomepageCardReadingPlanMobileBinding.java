/*
 * Gives typed access to the mobile reading-plan card. inflate builds
 * homepage_card_reading_plan_mobile and passes its root to bind. bind resolves nine required
 * children by id and either constructs the binding or throws, naming the first absent id. A
 * Guideline, a plain View and a ReadingPlanProgressIndicator are null-checked just like the
 * TextViews. Fields are final and set only in the private constructor, so a binding never holds a
 * partly resolved card.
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

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.devotions.ReadingPlanProgressIndicator;

public final class HomepageCardReadingPlanMobileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A Guideline only positions other views and draws nothing, yet bind still requires it, so
   * removing it from the layout makes bind throw.
   */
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

  /**
   * Typed only as View, so any view carrying the scrim id satisfies bind.
   */
  @NonNull
  public final View scrim;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private HomepageCardReadingPlanMobileBinding(@NonNull CardView rootView,
      @NonNull Guideline lowerSection, @NonNull TextView percentComplete, @NonNull TextView prompt,
      @NonNull ImageView readingPlanImage,
      @NonNull ReadingPlanProgressIndicator readingPlanProgressIndicator,
      @NonNull TextView readingsOverrideMessage, @NonNull View scrim, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.lowerSection = lowerSection;
    this.percentComplete = percentComplete;
    this.prompt = prompt;
    this.readingPlanImage = readingPlanImage;
    this.readingPlanProgressIndicator = readingPlanProgressIndicator;
    this.readingsOverrideMessage = readingsOverrideMessage;
    this.scrim = scrim;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, adds the root to parent only when asked, then binds the card root itself. A
   * null parent works only with attachToParent false.
   */
  @NonNull
  public static HomepageCardReadingPlanMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.homepage_card_reading_plan_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order runs lower_section, percent_complete, prompt and on to title, and the first missing
   * id is the one reported. Because findViewById is generic, a view with the progress-indicator id
   * but another class throws ClassCastException at the assignment before the null check.
   */
  @NonNull
  public static HomepageCardReadingPlanMobileBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view, leaving its id for the error.
    int id;
    missingId: {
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

      return new HomepageCardReadingPlanMobileBinding((CardView) rootView, lowerSection,
          percentComplete, prompt, readingPlanImage, readingPlanProgressIndicator,
          readingsOverrideMessage, scrim, subtitle, title);
    }
    // Resolves the failing id to its resource name; a missing title, for example, gives a message
    // ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
