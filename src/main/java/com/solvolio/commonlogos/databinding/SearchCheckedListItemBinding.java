/*
 * Inflates or binds the search_checked_list_item layout and gives typed access to its
 * RelativeLayout root and four child views. inflate builds the view tree, optionally adds it to
 * the parent, then hands it to bind. bind looks up each child by ID in a fixed order and
 * constructs the binding only when all four are found; the first one missing stops the lookup and
 * raises a NullPointerException naming that ID.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class SearchCheckedListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectorRightArrow;

  @NonNull
  public final TextView selectorText;

  private SearchCheckedListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView checkmark, @NonNull TextView name, @NonNull ImageView selectorRightArrow,
      @NonNull TextView selectorText) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.name = name;
    this.selectorRightArrow = selectorRightArrow;
    this.selectorText = selectorText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchCheckedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind
    // receives the right view; attaching is done by hand below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.search_checked_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchCheckedListItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID most recently tried, so after any break it names the view that was
    // not found.
    missingId: {
      id = R.id.checkmark;
      ImageView checkmark = rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selector_right_arrow;
      ImageView selectorRightArrow = rootView.findViewById(id);
      if (selectorRightArrow == null) {
        break missingId;
      }

      id = R.id.selector_text;
      TextView selectorText = rootView.findViewById(id);
      if (selectorText == null) {
        break missingId;
      }

      return new SearchCheckedListItemBinding((RelativeLayout) rootView, checkmark, name, selectorRightArrow, selectorText);
    }
    // getResourceName turns the numeric ID into its resource name so the exception message reads
    // as a name, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
