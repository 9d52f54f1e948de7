/*
 * Binds the homepage_add_sections layout, whose ConstraintLayout root holds one RecyclerView.
 * Either inflate overload builds the layout and calls bind. bind uses the root itself as
 * addSections and looks up the list by id. If the list is absent, bind throws a
 * NullPointerException naming addable_section_list.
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

public final class HomepageAddSectionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView; bind casts the bound root once for each of the two fields.
   */
  @NonNull
  public final ConstraintLayout addSections;

  @NonNull
  public final RecyclerView addableSectionList;

  private HomepageAddSectionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout addSections, @NonNull RecyclerView addableSectionList) {
    this.rootView = rootView;
    this.addSections = addSections;
    this.addableSectionList = addableSectionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageAddSectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the addView branch is skipped and the root gets
    // no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageAddSectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added only on request, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.homepage_add_sections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageAddSectionsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      // Taken from the root by a cast rather than a lookup. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout addSections = (ConstraintLayout) rootView;

      // This is the single lookup, so a break always leaves id at R.id.addable_section_list.
      id = R.id.addable_section_list;
      RecyclerView addableSectionList = rootView.findViewById(id);
      if (addableSectionList == null) {
        break missingId;
      }

      return new HomepageAddSectionsBinding((ConstraintLayout) rootView, addSections,
          addableSectionList);
    }
    // Reached only when the list is missing, and turns that id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
