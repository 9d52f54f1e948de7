/*
 * Gives typed access to the children of the homepage_card_bible_and_additional_resource_mobile
 * layout, whose root is a CardView holding two CoverImageView covers, one background View and four
 * TextViews. inflate builds the view tree and passes it to bind. bind looks up every required
 * child by ID and stops at the first one that is missing. The object it returns only holds those
 * references, and getRoot hands back the card itself.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

public final class HomepageCardBibleAndAdditionalResourceMobileBinding implements ViewBinding {
  /**
   * The searched view, cast to CardView by bind; getRoot returns it, so the caller can add the
   * whole card to a container.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CoverImageView coverImageAdditionalResource;

  @NonNull
  public final CoverImageView coverImageBible;

  @NonNull
  public final View lowerSectionBackground;

  @NonNull
  public final TextView nameBible;

  @NonNull
  public final TextView nameResource;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private HomepageCardBibleAndAdditionalResourceMobileBinding(@NonNull CardView rootView,
      @NonNull CoverImageView coverImageAdditionalResource,
      @NonNull CoverImageView coverImageBible, @NonNull View lowerSectionBackground,
      @NonNull TextView nameBible, @NonNull TextView nameResource, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.coverImageAdditionalResource = coverImageAdditionalResource;
    this.coverImageBible = coverImageBible;
    this.lowerSectionBackground = lowerSectionBackground;
    this.nameBible = nameBible;
    this.nameResource = nameResource;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardBibleAndAdditionalResourceMobileBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater create layout parameters that suit
    // parent without adding the view yet. When attachToParent is true the next line adds it, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.homepage_card_bible_and_additional_resource_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardBibleAndAdditionalResourceMobileBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first ID that was not
    // found. For example, if cover_image_additional_resource is found but cover_image_bible is
    // not, the block exits with id equal to R.id.cover_image_bible.
    missingId: {
      id = R.id.cover_image_additional_resource;
      CoverImageView coverImageAdditionalResource = rootView.findViewById(id);
      if (coverImageAdditionalResource == null) {
        break missingId;
      }

      id = R.id.cover_image_bible;
      CoverImageView coverImageBible = rootView.findViewById(id);
      if (coverImageBible == null) {
        break missingId;
      }

      id = R.id.lower_section_background;
      View lowerSectionBackground = rootView.findViewById(id);
      if (lowerSectionBackground == null) {
        break missingId;
      }

      id = R.id.name_bible;
      TextView nameBible = rootView.findViewById(id);
      if (nameBible == null) {
        break missingId;
      }

      id = R.id.name_resource;
      TextView nameResource = rootView.findViewById(id);
      if (nameResource == null) {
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

      // Reached only after all seven lookups return non-null views. The cast throws
      // ClassCastException if the layout root is not a CardView.
      return new HomepageCardBibleAndAdditionalResourceMobileBinding((CardView) rootView,
          coverImageAdditionalResource, coverImageBible, lowerSectionBackground, nameBible,
          nameResource, subtitle, title);
    }
    // getResourceName turns the numeric ID into its full name in the form package:id/entry, so the
    // exception message names the missing layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
