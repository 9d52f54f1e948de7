/*
 * Binds a layout whose root is a HomepageView. The binding offers that root twice, along with a
 * RecyclerView, a FrameLayout and a nested LoadingProgressBarBinding for an included part of the
 * layout. It declares only bind, so the caller must already hold an inflated view. bind casts the
 * root, finds the include's view and binds it, then finds the remaining two children. It throws a
 * NullPointerException naming the first id that does not resolve.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.homepage.view.HomepageView;

public final class HomepageBinding implements ViewBinding {
  @NonNull
  private final HomepageView rootView;

  /**
   * The same HomepageView as rootView, assigned by casting the bound root.
   */
  @NonNull
  public final HomepageView homePage;

  /**
   * A nested binding rather than a view. Its own children are resolved by
   * LoadingProgressBarBinding.bind on the view found at loading_progress_include.
   */
  @NonNull
  public final LoadingProgressBarBinding loadingProgressInclude;

  @NonNull
  public final RecyclerView sectionList;

  @NonNull
  public final FrameLayout toolbarContainer;

  private HomepageBinding(@NonNull HomepageView rootView, @NonNull HomepageView homePage,
      @NonNull LoadingProgressBarBinding loadingProgressInclude,
      @NonNull RecyclerView sectionList, @NonNull FrameLayout toolbarContainer) {
    this.rootView = rootView;
    this.homePage = homePage;
    this.loadingProgressInclude = loadingProgressInclude;
    this.sectionList = sectionList;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public HomepageView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      // Cast, not looked up, so a root that is not a HomepageView throws ClassCastException before
      // any id check.
      HomepageView homePage = (HomepageView) rootView;

      id = R.id.loading_progress_include;
      // Looked up as a plain View because only its existence is checked here; if it is absent, the
      // reported id is R.id.loading_progress_include.
      View loadingProgressInclude = rootView.findViewById(id);
      if (loadingProgressInclude == null) {
        break missingId;
      }
      // This runs before section_list and toolbar_container are checked, so anything
      // LoadingProgressBarBinding.bind throws surfaces first.
      LoadingProgressBarBinding binding_loadingProgressInclude = LoadingProgressBarBinding.bind(loadingProgressInclude);

      id = R.id.section_list;
      RecyclerView sectionList = rootView.findViewById(id);
      if (sectionList == null) {
        break missingId;
      }

      // On a break here, id is R.id.toolbar_container: the include and section_list were both
      // found and the nested bind completed.
      id = R.id.toolbar_container;
      FrameLayout toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // Reached only after both lookups and the nested bind succeed; the root is passed as both
      // rootView and homePage.
      return new HomepageBinding((HomepageView) rootView, homePage,
          binding_loadingProgressInclude, sectionList, toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
