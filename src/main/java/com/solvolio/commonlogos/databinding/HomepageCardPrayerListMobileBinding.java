/*
 * Binds the homepage_card_prayer_list_mobile layout: a CardView root holding completedImage and
 * prayersImage ImageViews and the message, prayerListName and prompt TextViews. inflate creates
 * the tree and calls bind. bind looks up each child by ID in a fixed order and throws for the
 * first absent one. Otherwise it returns an object keeping the five views, with getRoot giving the
 * card.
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

public final class HomepageCardPrayerListMobileBinding implements ViewBinding {
  /**
   * The view given to bind, cast to CardView; getRoot returns it for adding to a container.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView completedImage;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView prayerListName;

  @NonNull
  public final ImageView prayersImage;

  @NonNull
  public final TextView prompt;

  /**
   * Private, so instances exist only after bind has found all five children.
   */
  private HomepageCardPrayerListMobileBinding(@NonNull CardView rootView,
      @NonNull ImageView completedImage, @NonNull TextView message,
      @NonNull TextView prayerListName, @NonNull ImageView prayersImage,
      @NonNull TextView prompt) {
    this.rootView = rootView;
    this.completedImage = completedImage;
    this.message = message;
    this.prayerListName = prayerListName;
    this.prayersImage = prayersImage;
    this.prompt = prompt;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardPrayerListMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives layout parameters suited to parent.
    // Attachment is done by addView below when attachToParent is true, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.homepage_card_prayer_list_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardPrayerListMobileBinding bind(@NonNull View rootView) {
    int id;
    // findViewById searches rootView and its descendants. Because id is set before each search, a
    // break reports the first missing view. Example: with completed_image, message and
    // prayer_list_name found but prayers_image absent, the fourth check breaks and id equals
    // R.id.prayers_image.
    missingId: {
      id = R.id.completed_image;
      ImageView completedImage = rootView.findViewById(id);
      if (completedImage == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.prayer_list_name;
      TextView prayerListName = rootView.findViewById(id);
      if (prayerListName == null) {
        break missingId;
      }

      id = R.id.prayers_image;
      ImageView prayersImage = rootView.findViewById(id);
      if (prayersImage == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = rootView.findViewById(id);
      if (prompt == null) {
        break missingId;
      }

      // Only reached when none of the five lookups returned null. The cast throws
      // ClassCastException if the layout root is not a CardView.
      return new HomepageCardPrayerListMobileBinding((CardView) rootView, completedImage, message,
          prayerListName, prayersImage, prompt);
    }
    // Converts the ID left in id into its package:id/entry name for the message. Throwing here
    // means no caller ever receives a binding with a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
