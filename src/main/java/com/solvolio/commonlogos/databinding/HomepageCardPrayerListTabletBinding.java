/*
 * Wraps the tablet prayer-list card so callers reach its child views through typed final fields
 * instead of repeated lookups. inflate builds the view tree from homepage_card_prayer_list_tablet,
 * optionally attaches it to a parent and hands the root to bind. bind resolves all twelve children
 * by id, throws with the first absent id, and otherwise passes them with the root to the private
 * constructor, so an instance always holds a full set of non-null views.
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
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class HomepageCardPrayerListTabletBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object given to bind, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView completedImage;

  @NonNull
  public final TextView grayMessage;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView morePrayers;

  @NonNull
  public final TextView prayerListName;

  /**
   * prayers1 through prayers5 are five separate required TextViews; if any one is absent, the
   * whole bind fails.
   */
  @NonNull
  public final TextView prayers1;

  @NonNull
  public final TextView prayers2;

  @NonNull
  public final TextView prayers3;

  @NonNull
  public final TextView prayers4;

  @NonNull
  public final TextView prayers5;

  @NonNull
  public final ImageView prayersImage;

  @NonNull
  public final TextView prayersTodayTitle;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private HomepageCardPrayerListTabletBinding(@NonNull CardView rootView,
      @NonNull ImageView completedImage, @NonNull TextView grayMessage,
      @NonNull TextView message, @NonNull TextView morePrayers,
      @NonNull TextView prayerListName, @NonNull TextView prayers1, @NonNull TextView prayers2,
      @NonNull TextView prayers3, @NonNull TextView prayers4, @NonNull TextView prayers5,
      @NonNull ImageView prayersImage, @NonNull TextView prayersTodayTitle) {
    this.rootView = rootView;
    this.completedImage = completedImage;
    this.grayMessage = grayMessage;
    this.message = message;
    this.morePrayers = morePrayers;
    this.prayerListName = prayerListName;
    this.prayers1 = prayers1;
    this.prayers2 = prayers2;
    this.prayers3 = prayers3;
    this.prayers4 = prayers4;
    this.prayers5 = prayers5;
    this.prayersImage = prayersImage;
    this.prayersTodayTitle = prayersTodayTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, then adds the root to parent only when asked, so the binding always wraps
   * the card rather than the parent that an attaching inflate would return. With attachToParent
   * true, parent must not be null, or parent.addView throws NullPointerException.
   */
  @NonNull
  public static HomepageCardPrayerListTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.homepage_card_prayer_list_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views are looked up in a fixed order, completed_image first and prayers_today_title last, so
   * if several are absent only the earliest is reported. The final cast throws ClassCastException
   * when rootView is not a CardView.
   */
  @NonNull
  public static HomepageCardPrayerListTabletBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view, leaving its id for the error.
    int id;
    missingId: {
      id = R.id.completed_image;
      ImageView completedImage = rootView.findViewById(id);
      if (completedImage == null) {
        break missingId;
      }

      id = R.id.gray_message;
      TextView grayMessage = rootView.findViewById(id);
      if (grayMessage == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.more_prayers;
      TextView morePrayers = rootView.findViewById(id);
      if (morePrayers == null) {
        break missingId;
      }

      id = R.id.prayer_list_name;
      TextView prayerListName = rootView.findViewById(id);
      if (prayerListName == null) {
        break missingId;
      }

      id = R.id.prayers1;
      TextView prayers1 = rootView.findViewById(id);
      if (prayers1 == null) {
        break missingId;
      }

      id = R.id.prayers2;
      TextView prayers2 = rootView.findViewById(id);
      if (prayers2 == null) {
        break missingId;
      }

      id = R.id.prayers3;
      TextView prayers3 = rootView.findViewById(id);
      if (prayers3 == null) {
        break missingId;
      }

      id = R.id.prayers4;
      TextView prayers4 = rootView.findViewById(id);
      if (prayers4 == null) {
        break missingId;
      }

      id = R.id.prayers5;
      TextView prayers5 = rootView.findViewById(id);
      if (prayers5 == null) {
        break missingId;
      }

      id = R.id.prayers_image;
      ImageView prayersImage = rootView.findViewById(id);
      if (prayersImage == null) {
        break missingId;
      }

      id = R.id.prayers_today_title;
      TextView prayersTodayTitle = rootView.findViewById(id);
      if (prayersTodayTitle == null) {
        break missingId;
      }

      return new HomepageCardPrayerListTabletBinding((CardView) rootView, completedImage,
          grayMessage, message, morePrayers, prayerListName, prayers1, prayers2, prayers3, prayers4,
          prayers5, prayersImage, prayersTodayTitle);
    }
    // getResourceName gives the package:type/entry form of the id, so a failed prayers3 lookup
    // yields a message ending in id/prayers3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
