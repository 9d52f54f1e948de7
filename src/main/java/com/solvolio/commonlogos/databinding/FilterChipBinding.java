/*
 * Holds typed references to one filter chip layout's title text and clear icon, under a
 * FrameLayout root. Inflating the layout runs bind on the new root, and bind can also be called on
 * an existing view. bind throws before building an instance if either child is absent.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class FilterChipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView chipTitle;

  @NonNull
  public final ImageView clearChip;

  private FilterChipBinding(@NonNull FrameLayout rootView, @NonNull TextView chipTitle,
      @NonNull ImageView clearChip) {
    this.rootView = rootView;
    this.chipTitle = chipTitle;
    this.clearChip = clearChip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the chip's own root comes back, and a non-null parent still
    // supplies its layout params. addView then attaches it, which requires a parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.filter_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterChipBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the child being looked up, so the first missing one breaks out with its id
    // still set. For example, no clear_chip gives a message ending in id/clear_chip.
    missingId: {
      id = R.id.chip_title;
      TextView chipTitle = rootView.findViewById(id);
      if (chipTitle == null) {
        break missingId;
      }

      id = R.id.clear_chip;
      ImageView clearChip = rootView.findViewById(id);
      if (clearChip == null) {
        break missingId;
      }

      return new FilterChipBinding((FrameLayout) rootView, chipTitle, clearChip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
