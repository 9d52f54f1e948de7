/*
 * Creates the binding for the search_item_factbook layout, exposing its ConstraintLayout root plus
 * the divider, image, subtitle and title views. inflate creates the tree without attaching, adds
 * it to parent only on request, and delegates to bind. bind checks the four children in order,
 * divider first, and either returns a fully populated binding or throws a NullPointerException
 * naming the first absent ID, so no field is ever null on a returned instance.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class SearchItemFactbookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private SearchItemFactbookBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView image, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.image = image;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchItemFactbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root; when attachToParent is true
    // the parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.search_item_factbook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchItemFactbookBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so breaking out of this block leaves id set to
    // the child that was missing; for example a layout without a subtitle leaves id equal to
    // R.id.subtitle.
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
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

      // The root is cast to ConstraintLayout, so binding a view tree whose root is another type
      // fails with a ClassCastException rather than the missing-ID error.
      return new SearchItemFactbookBinding((ConstraintLayout) rootView, divider, image, subtitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
