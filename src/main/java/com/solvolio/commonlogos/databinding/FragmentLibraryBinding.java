/*
 * Binds the library screen layout. Its ConstraintLayout root holds a toolbar, a search filter
 * field, a facet filter icon, the flexbox of applied filters, count and title texts, a progress
 * bar, the master pane container, a sort icon, and two included bars with their own bindings.
 * inflate hands the new root to bind, which finds each view in a fixed order and passes each
 * included bar to that bar's own bind. It throws at the first missing view, so every public field
 * of a returned instance is non-null.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.ClearableAutoCompleteTextView;

public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar dialogToolbar;

  @NonNull
  public final ImageView facetFilter;

  @NonNull
  public final FlexboxLayout facetFiltersApplied;

  @NonNull
  public final TextView inYourLibrary;

  /**
   * This is a nested binding for the included message bar. Its own bind resolves the views inside
   * the include, so they are reached through this object rather than by separate lookups on the
   * root.
   */
  @NonNull
  public final LogosMessagebarBinding includeMessageBar;

  @NonNull
  public final FragmentLibrarySelectBottomBarBinding includeSelectBottomBar;

  /**
   * This is the same object as rootView. bind assigns the root itself here instead of looking up a
   * child, so this field and getRoot refer to one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout libraryContainer;

  @NonNull
  public final ClearableAutoCompleteTextView libraryListFilter;

  @NonNull
  public final FrameLayout masterPane;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView resourceCount;

  @NonNull
  public final TextView resourcesCountTitle;

  @NonNull
  public final ImageView sortImage;

  private FragmentLibraryBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar dialogToolbar,
      @NonNull ImageView facetFilter, @NonNull FlexboxLayout facetFiltersApplied,
      @NonNull TextView inYourLibrary, @NonNull LogosMessagebarBinding includeMessageBar,
      @NonNull FragmentLibrarySelectBottomBarBinding includeSelectBottomBar,
      @NonNull ConstraintLayout libraryContainer,
      @NonNull ClearableAutoCompleteTextView libraryListFilter, @NonNull FrameLayout masterPane,
      @NonNull ProgressBar progressBar, @NonNull TextView resourceCount,
      @NonNull TextView resourcesCountTitle, @NonNull ImageView sortImage) {
    this.rootView = rootView;
    this.dialogToolbar = dialogToolbar;
    this.facetFilter = facetFilter;
    this.facetFiltersApplied = facetFiltersApplied;
    this.inYourLibrary = inYourLibrary;
    this.includeMessageBar = includeMessageBar;
    this.includeSelectBottomBar = includeSelectBottomBar;
    this.libraryContainer = libraryContainer;
    this.libraryListFilter = libraryListFilter;
    this.masterPane = masterPane;
    this.progressBar = progressBar;
    this.resourceCount = resourceCount;
    this.resourcesCountTitle = resourcesCountTitle;
    this.sortImage = sortImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, so the screen's own root is returned. addView then
    // needs a non-null parent whenever attachToParent is true, or it throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_toolbar;
      Toolbar dialogToolbar = rootView.findViewById(id);
      if (dialogToolbar == null) {
        break missingId;
      }

      id = R.id.facet_filter;
      ImageView facetFilter = rootView.findViewById(id);
      if (facetFilter == null) {
        break missingId;
      }

      id = R.id.facet_filters_applied;
      FlexboxLayout facetFiltersApplied = rootView.findViewById(id);
      if (facetFiltersApplied == null) {
        break missingId;
      }

      id = R.id.in_your_library;
      TextView inYourLibrary = rootView.findViewById(id);
      if (inYourLibrary == null) {
        break missingId;
      }

      // The view found under include_message_bar is handed whole to LogosMessagebarBinding.bind,
      // which checks the views inside it. A failure there throws from that bind before any of the
      // lookups below run.
      id = R.id.include_message_bar;
      View includeMessageBar = rootView.findViewById(id);
      if (includeMessageBar == null) {
        break missingId;
      }
      LogosMessagebarBinding binding_includeMessageBar = LogosMessagebarBinding.bind(includeMessageBar);

      id = R.id.include_select_bottom_bar;
      View includeSelectBottomBar = rootView.findViewById(id);
      if (includeSelectBottomBar == null) {
        break missingId;
      }
      // FragmentLibrarySelectBottomBarBinding.bind casts this view to LinearLayout, so the view
      // with id include_select_bottom_bar must be a LinearLayout containing kebab_menu and text.
      FragmentLibrarySelectBottomBarBinding binding_includeSelectBottomBar = FragmentLibrarySelectBottomBarBinding.bind(includeSelectBottomBar);

      // There is no lookup or null check at this step, because the container is the root itself.
      // id is left at include_select_bottom_bar, and nothing can break out here.
      ConstraintLayout libraryContainer = (ConstraintLayout) rootView;

      id = R.id.library_list_filter;
      ClearableAutoCompleteTextView libraryListFilter = rootView.findViewById(id);
      if (libraryListFilter == null) {
        break missingId;
      }

      id = R.id.master_pane;
      FrameLayout masterPane = rootView.findViewById(id);
      if (masterPane == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resource_count;
      TextView resourceCount = rootView.findViewById(id);
      if (resourceCount == null) {
        break missingId;
      }

      id = R.id.resources_count_title;
      TextView resourcesCountTitle = rootView.findViewById(id);
      if (resourcesCountTitle == null) {
        break missingId;
      }

      id = R.id.sort_image;
      ImageView sortImage = rootView.findViewById(id);
      if (sortImage == null) {
        break missingId;
      }

      return new FragmentLibraryBinding((ConstraintLayout) rootView, dialogToolbar, facetFilter,
          facetFiltersApplied, inYourLibrary, binding_includeMessageBar,
          binding_includeSelectBottomBar, libraryContainer, libraryListFilter, masterPane,
          progressBar, resourceCount, resourcesCountTitle, sortImage);
    }
    // For example, a layout lacking sort_image passes every earlier lookup, then breaks with id
    // set to sort_image, giving a message ending in id/sort_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
