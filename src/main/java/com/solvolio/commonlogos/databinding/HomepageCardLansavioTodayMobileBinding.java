/*
 * Pairs the mobile layout homepage_card_lansavio_today_mobile with its views. inflate creates the
 * view tree and delegates to bind. bind looks up play, subtitle, thumbnail and title by ID in that
 * order and throws on the first one it cannot find. On success it builds an instance with those
 * views and the CardView root, which getRoot returns.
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

/**
 * Holds the play icon, thumbnail, title and subtitle of the mobile HomepageCardLansavioToday
 * layout.
 */
public final class HomepageCardLansavioTodayMobileBinding implements ViewBinding {
  /**
   * The card that bind searched, cast from View. Callers add this object to a container through
   * getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView play;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  private HomepageCardLansavioTodayMobileBinding(@NonNull CardView rootView,
      @NonNull ImageView play, @NonNull TextView subtitle, @NonNull ImageView thumbnail,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.play = play;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardLansavioTodayMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent and attach set to false makes layout parameters suited to parent. The
    // view is added separately when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.homepage_card_lansavio_today_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardLansavioTodayMobileBinding bind(@NonNull View rootView) {
    int id;
    // Each block step assigns id before searching, so a break reports the right ID. For example,
    // with play and subtitle present but thumbnail missing, the third check breaks and id is
    // R.id.thumbnail.
    missingId: {
      id = R.id.play;
      ImageView play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all four lookups return views. The cast fails with ClassCastException
      // if the layout root is not a CardView.
      return new HomepageCardLansavioTodayMobileBinding((CardView) rootView, play, subtitle,
          thumbnail, title);
    }
    // getResourceName gives the ID's full name in the form package:id/entry, which the exception
    // message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
