/*
 * Binds the homepage_card_devotional_mobile layout: a CardView root with a CoverImageView and a
 * title TextView. inflate creates the tree from the layout and delegates to bind. bind requires
 * both children to be present and returns an object holding them, whose getRoot gives back the
 * card.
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

public final class HomepageCardDevotionalMobileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final TextView title;

  private HomepageCardDevotionalMobileBinding(@NonNull CardView rootView,
      @NonNull CoverImageView coverImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardDevotionalMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with parent but without attaching, so the layout parameters fit parent.
    // When attachToParent is true it is added below, so parent must not be null then.
    View root = inflater.inflate(R.layout.homepage_card_devotional_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardDevotionalMobileBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it names the view not found. If cover_image
    // exists but title does not, the second check breaks with id equal to R.id.title.
    missingId: {
      id = R.id.cover_image;
      CoverImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new HomepageCardDevotionalMobileBinding((CardView) rootView, coverImage, title);
    }
    // Reports the missing view by its resource name, e.g. the package:id/title form, rather than
    // by its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
