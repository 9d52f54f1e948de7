/*
 * Binds the search_type_fragment layout: a ConstraintLayout root holding a RecyclerView and a
 * toolbar that is itself wrapped in a nested WorkspaceToolbarBinding. inflate creates the tree
 * unattached, optionally adds it to parent, and calls bind. bind finds the recycler first, then
 * the toolbar view, and only then builds the nested binding, so a missing ID in this layout is
 * reported before the toolbar's own children are checked.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class SearchTypeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView searchTypeRecycler;

  @NonNull
  public final WorkspaceToolbarBinding searchTypeToolbar;

  private SearchTypeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView searchTypeRecycler, @NonNull WorkspaceToolbarBinding searchTypeToolbar) {
    this.rootView = rootView;
    this.searchTypeRecycler = searchTypeRecycler;
    this.searchTypeToolbar = searchTypeToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTypeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the inflated root itself; parent.addView below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.search_type_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTypeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_type_recycler;
      RecyclerView searchTypeRecycler = rootView.findViewById(id);
      if (searchTypeRecycler == null) {
        break missingId;
      }

      id = R.id.search_type_toolbar;
      // Kept as a plain View because it is only handed to WorkspaceToolbarBinding.bind, which does
      // its own typed lookups inside it.
      View searchTypeToolbar = rootView.findViewById(id);
      if (searchTypeToolbar == null) {
        break missingId;
      }
      // Any child missing from the toolbar is reported by WorkspaceToolbarBinding.bind, not by the
      // missingId path here.
      WorkspaceToolbarBinding binding_searchTypeToolbar = WorkspaceToolbarBinding.bind(searchTypeToolbar);

      return new SearchTypeFragmentBinding((ConstraintLayout) rootView, searchTypeRecycler,
          binding_searchTypeToolbar);
    }
    // id still holds the last ID tried here, so the message names whichever of the two top-level
    // views was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
