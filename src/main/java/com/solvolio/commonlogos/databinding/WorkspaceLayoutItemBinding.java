/*
 * Binds the two required children of the workspace_layout_item layout, an ImageView and a
 * TextView, to final fields under a ConstraintLayout root. inflate creates the tree detached,
 * attaches it by hand if asked, and hands the root to bind. bind finds itemOption, then
 * workspaceTitle, and throws naming the first one absent, otherwise building the binding.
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

public final class WorkspaceLayoutItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemOption;

  @NonNull
  public final TextView workspaceTitle;

  private WorkspaceLayoutItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView itemOption, @NonNull TextView workspaceTitle) {
    this.rootView = rootView;
    this.itemOption = itemOption;
    this.workspaceTitle = workspaceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkspaceLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.workspace_layout_item, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkspaceLayoutItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // If itemOption is missing, workspaceTitle is never searched and the message names itemOption;
    // the ConstraintLayout cast happens only once both views are found.
    missingId: {
      id = R.id.itemOption;
      ImageView itemOption = rootView.findViewById(id);
      if (itemOption == null) {
        break missingId;
      }

      id = R.id.workspaceTitle;
      TextView workspaceTitle = rootView.findViewById(id);
      if (workspaceTitle == null) {
        break missingId;
      }

      return new WorkspaceLayoutItemBinding((ConstraintLayout) rootView, itemOption,
          workspaceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
