/*
 * Inflates the lansavio_bottom_sheet_dialog layout and binds a title, a divider, a LinearLayout
 * and a RecyclerView to typed fields. Both inflate overloads end in bind. bind checks each id in
 * turn and throws a NullPointerException naming the first one missing, so a caller gets either a
 * complete binding or none.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Holds the ScrollView root of the lansavio_bottom_sheet_dialog layout and four required
 * children, all guaranteed non-null by bind.
 */
public final class LansavioBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView defaultTitle;

  @NonNull
  public final LinearLayout dialogLinearLayout;

  @NonNull
  public final RecyclerView dialogRecyclerView;

  @NonNull
  public final View headerDivider;

  private LansavioBottomSheetDialogBinding(@NonNull ScrollView rootView,
      @NonNull TextView defaultTitle, @NonNull LinearLayout dialogLinearLayout,
      @NonNull RecyclerView dialogRecyclerView, @NonNull View headerDivider) {
    this.rootView = rootView;
    this.defaultTitle = defaultTitle;
    this.dialogLinearLayout = dialogLinearLayout;
    this.dialogRecyclerView = dialogRecyclerView;
    this.headerDivider = headerDivider;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for callers with no parent. Nothing is attached, and no parent layout
   * parameters are applied to the root.
   */
  @NonNull
  public static LansavioBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LansavioBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only supplies layout parameters here. Passing false keeps the
    // inflater from attaching the view, so the attach step below can be done explicitly.
    View root = inflater.inflate(R.layout.lansavio_bottom_sheet_dialog, parent, false);
    // Calling with a null parent and attachToParent true throws a NullPointerException from
    // parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LansavioBottomSheetDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id set to that lookup's resource. This skips
    // the return and reaches the throw, whose message names that resource.
    missingId: {
      id = R.id.default_title;
      TextView defaultTitle = rootView.findViewById(id);
      if (defaultTitle == null) {
        break missingId;
      }

      id = R.id.dialog_linear_layout;
      LinearLayout dialogLinearLayout = rootView.findViewById(id);
      if (dialogLinearLayout == null) {
        break missingId;
      }

      id = R.id.dialog_recycler_view;
      RecyclerView dialogRecyclerView = rootView.findViewById(id);
      if (dialogRecyclerView == null) {
        break missingId;
      }

      id = R.id.header_divider;
      View headerDivider = rootView.findViewById(id);
      if (headerDivider == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; any other root type throws a
      // ClassCastException.
      return new LansavioBottomSheetDialogBinding((ScrollView) rootView, defaultTitle,
          dialogLinearLayout, dialogRecyclerView, headerDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
