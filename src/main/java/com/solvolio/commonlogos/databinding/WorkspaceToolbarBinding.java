/*
 * Wraps a view tree whose root is an AppBarLayout, exposing that root twice, as getRoot and as
 * appBarLayout, which are the same object, plus its Toolbar and TabLayout children. bind casts the
 * root first, then finds toolbar and workspaceTabLayout in that order, throwing for the first
 * absent id.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.solvolio.commonlogos.R;

public final class WorkspaceToolbarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TabLayout workspaceTabLayout;

  private WorkspaceToolbarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull Toolbar toolbar, @NonNull TabLayout workspaceTabLayout) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.workspaceTabLayout = workspaceTabLayout;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkspaceToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // The root itself is the appBarLayout, so this cast runs before any id is set; a root of
      // another class fails with ClassCastException, not the missing-view message.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.workspaceTabLayout;
      TabLayout workspaceTabLayout = rootView.findViewById(id);
      if (workspaceTabLayout == null) {
        break missingId;
      }

      // rootView and appBarLayout both receive the same reference.
      return new WorkspaceToolbarBinding((AppBarLayout) rootView, appBarLayout, toolbar,
          workspaceTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
