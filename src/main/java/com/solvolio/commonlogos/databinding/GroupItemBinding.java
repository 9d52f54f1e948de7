/*
 * Binds the group_item layout: a ConstraintLayout root with a Volley NetworkImageView, two
 * TextViews and an ImageView. inflate creates the layout and delegates to bind. bind resolves the
 * four children by id in a fixed order and passes them to the private constructor. If a child is
 * missing, bind stops at the first absent id and throws a NullPointerException that names it.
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

import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.R;

public final class GroupItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind assigns this from the generic findViewById, so group_avatar must be declared as a
   * NetworkImageView or bind throws ClassCastException.
   */
  @NonNull
  public final NetworkImageView groupAvatar;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView groupSubtitle;

  @NonNull
  public final ImageView itemCheckmark;

  private GroupItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull NetworkImageView groupAvatar, @NonNull TextView groupName,
      @NonNull TextView groupSubtitle, @NonNull ImageView itemCheckmark) {
    this.rootView = rootView;
    this.groupAvatar = groupAvatar;
    this.groupName = groupName;
    this.groupSubtitle = groupSubtitle;
    this.itemCheckmark = itemCheckmark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, and a non-null parent only supplies LayoutParams. If
    // attachToParent is true, parent must be non-null, because addView below dereferences it.
    View root = inflater.inflate(R.layout.group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // id follows each lookup, so a break leaves the failing id in place. For example, if
    // group_subtitle is absent, group_avatar and group_name are found first, id holds
    // R.id.group_subtitle, and that resource name is thrown.
    missingId: {
      id = R.id.group_avatar;
      NetworkImageView groupAvatar = rootView.findViewById(id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.group_subtitle;
      TextView groupSubtitle = rootView.findViewById(id);
      if (groupSubtitle == null) {
        break missingId;
      }

      id = R.id.item_checkmark;
      ImageView itemCheckmark = rootView.findViewById(id);
      if (itemCheckmark == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed, and the cast requires the bound view itself to
      // be a ConstraintLayout.
      return new GroupItemBinding((ConstraintLayout) rootView, groupAvatar, groupName, groupSubtitle,
          itemCheckmark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
