/*
 * Binds a homepage section whose root is a HomepageSectionView, exposing its add-card image,
 * expander toggle, card RecyclerView and kind label. bind resolves those four by id and throws
 * with the first absent id's name, or builds the binding around the cast root.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.homepage.view.HomepageSectionView;

public final class HomepageSectionBinding implements ViewBinding {
  /**
   * getRoot returns this typed as HomepageSectionView, so callers can use that class's members
   * without their own cast.
   */
  @NonNull
  private final HomepageSectionView rootView;

  @NonNull
  public final ImageView addCardImage;

  @NonNull
  public final ToggleButton expanderToggle;

  @NonNull
  public final RecyclerView sectionCards;

  @NonNull
  public final TextView sectionKind;

  private HomepageSectionBinding(@NonNull HomepageSectionView rootView,
      @NonNull ImageView addCardImage, @NonNull ToggleButton expanderToggle,
      @NonNull RecyclerView sectionCards, @NonNull TextView sectionKind) {
    this.rootView = rootView;
    this.addCardImage = addCardImage;
    this.expanderToggle = expanderToggle;
    this.sectionCards = sectionCards;
    this.sectionKind = sectionKind;
  }

  @Override
  @NonNull
  public HomepageSectionView getRoot() {
    return rootView;
  }

  /**
   * Looks up add_card_image, expander_toggle, section_cards and section_kind in that order. The
   * closing cast throws ClassCastException if rootView is not a HomepageSectionView.
   */
  @NonNull
  public static HomepageSectionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view, leaving its id for the error.
    int id;
    missingId: {
      id = R.id.add_card_image;
      ImageView addCardImage = rootView.findViewById(id);
      if (addCardImage == null) {
        break missingId;
      }

      id = R.id.expander_toggle;
      ToggleButton expanderToggle = rootView.findViewById(id);
      if (expanderToggle == null) {
        break missingId;
      }

      id = R.id.section_cards;
      RecyclerView sectionCards = rootView.findViewById(id);
      if (sectionCards == null) {
        break missingId;
      }

      id = R.id.section_kind;
      TextView sectionKind = rootView.findViewById(id);
      if (sectionKind == null) {
        break missingId;
      }

      return new HomepageSectionBinding((HomepageSectionView) rootView, addCardImage,
          expanderToggle, sectionCards, sectionKind);
    }
    // Turns the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
