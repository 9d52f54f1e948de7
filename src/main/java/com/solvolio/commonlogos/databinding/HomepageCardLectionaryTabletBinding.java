/*
 * Binds the homepage_card_lectionary_tablet layout. Unlike the mobile lectionary binding, it also
 * requires a date TextView and a divider View alongside color, lectionaryName and topic. inflate
 * builds the tree and bind finds the five children by ID, stopping with an exception at the first
 * missing one. On success it wraps them with the CardView root returned by getRoot.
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

public final class HomepageCardLectionaryTabletBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView color;

  @NonNull
  public final TextView date;

  /**
   * Typed as a plain View because bind only needs it to exist, not any widget behaviour.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView lectionaryName;

  @NonNull
  public final TextView topic;

  /**
   * Private constructor; instances come only from bind, after all five lookups return views.
   */
  private HomepageCardLectionaryTabletBinding(@NonNull CardView rootView, @NonNull ImageView color,
      @NonNull TextView date, @NonNull View divider, @NonNull TextView lectionaryName,
      @NonNull TextView topic) {
    this.rootView = rootView;
    this.color = color;
    this.date = date;
    this.divider = divider;
    this.lectionaryName = lectionaryName;
    this.topic = topic;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardLectionaryTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent only for layout parameters and attaching separately keeps the result the root
    // view itself. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.homepage_card_lectionary_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardLectionaryTabletBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so on a break id names the view that was not found.
    // If color and date exist but divider does not, the block exits at the third check with id
    // equal to R.id.divider.
    missingId: {
      id = R.id.color;
      ImageView color = rootView.findViewById(id);
      if (color == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.lectionary_name;
      TextView lectionaryName = rootView.findViewById(id);
      if (lectionaryName == null) {
        break missingId;
      }

      id = R.id.topic;
      TextView topic = rootView.findViewById(id);
      if (topic == null) {
        break missingId;
      }

      // Runs only after all five children were found. The cast to CardView throws if the layout
      // root has another type.
      return new HomepageCardLectionaryTabletBinding((CardView) rootView, color, date, divider,
          lectionaryName, topic);
    }
    // getResourceName yields the full name of the failing ID, so the message points to the exact
    // view the tablet layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
