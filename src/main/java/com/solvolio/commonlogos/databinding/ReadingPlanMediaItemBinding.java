/*
 * Binds the card layout reading_plan_media_item, whose root is a CardView holding one image and
 * two text views. inflate builds the tree and hands it to bind. bind resolves votd_image,
 * votd_range_text and votd_share_text in that order and throws NullPointerException naming the
 * first one that is absent.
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

public final class ReadingPlanMediaItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView votdImage;

  @NonNull
  public final TextView votdRangeText;

  @NonNull
  public final TextView votdShareText;

  private ReadingPlanMediaItemBinding(@NonNull CardView rootView, @NonNull ImageView votdImage,
      @NonNull TextView votdRangeText, @NonNull TextView votdShareText) {
    this.rootView = rootView;
    this.votdImage = votdImage;
    this.votdRangeText = votdRangeText;
    this.votdShareText = votdShareText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets the card itself; when attachToParent is true the
    // card is added to parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.reading_plan_media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanMediaItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // If votd_image is absent the lookups stop here and the message names it, even if the text
      // views are missing too.
      id = R.id.votd_image;
      ImageView votdImage = rootView.findViewById(id);
      if (votdImage == null) {
        break missingId;
      }

      id = R.id.votd_range_text;
      TextView votdRangeText = rootView.findViewById(id);
      if (votdRangeText == null) {
        break missingId;
      }

      id = R.id.votd_share_text;
      TextView votdShareText = rootView.findViewById(id);
      if (votdShareText == null) {
        break missingId;
      }

      // The root cast needs a CardView; any other root type throws ClassCastException even when
      // all three children are present.
      return new ReadingPlanMediaItemBinding((CardView) rootView, votdImage, votdRangeText,
          votdShareText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
