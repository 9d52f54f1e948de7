/*
 * Looks up each view of the reading_plan_new_reading_plan_sharing layout by id and holds them in
 * final public fields, so callers read views directly instead of searching again. The inflate
 * method creates the layout from resources and then calls bind. The bind method searches the
 * root's tree in a fixed order and stops at the first id it cannot find. Two ids, loading_progress
 * and reading_plan_toolbar, are not stored as raw views: bind wraps each found view in another
 * binding class. The private constructor only copies what bind found.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class ReadingPlanNewReadingPlanSharingBinding implements ViewBinding {
  /**
   * Kept as the layout's top view and returned by getRoot; readingPlanContainer points to this
   * same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View grayGap1;

  @NonNull
  public final RecyclerView groupsRecyclerView;

  @NonNull
  public final NestedScrollView groupsScrollView;

  @NonNull
  public final TextView groupsTitle;

  @NonNull
  public final View groupsTitleBackground;

  /**
   * Holds whatever LoadingProgressBarBinding.bind returned for the view found under id
   * loading_progress, not that view itself.
   */
  @NonNull
  public final LoadingProgressBarBinding loadingProgress;

  @NonNull
  public final TextView noGroupsDescription;

  @NonNull
  public final TextView openLansavioApp;

  @NonNull
  public final TextView readByMyself;

  @NonNull
  public final ImageView readByMyselfTick;

  /**
   * Filled by casting the root rather than by an id lookup, so it can never be the cause of a
   * missing-id error.
   */
  @NonNull
  public final ConstraintLayout readingPlanContainer;

  /**
   * Holds the result of WorkspaceToolbarBinding.bind for the view with id reading_plan_toolbar.
   */
  @NonNull
  public final WorkspaceToolbarBinding readingPlanToolbar;

  @NonNull
  public final TextView sharingDescription;

  /**
   * Private, so bind is the only place instances are made and every field has passed its null
   * check first.
   */
  private ReadingPlanNewReadingPlanSharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View grayGap1, @NonNull RecyclerView groupsRecyclerView,
      @NonNull NestedScrollView groupsScrollView, @NonNull TextView groupsTitle,
      @NonNull View groupsTitleBackground, @NonNull LoadingProgressBarBinding loadingProgress,
      @NonNull TextView noGroupsDescription, @NonNull TextView openLansavioApp,
      @NonNull TextView readByMyself, @NonNull ImageView readByMyselfTick,
      @NonNull ConstraintLayout readingPlanContainer,
      @NonNull WorkspaceToolbarBinding readingPlanToolbar,
      @NonNull TextView sharingDescription) {
    this.rootView = rootView;
    this.grayGap1 = grayGap1;
    this.groupsRecyclerView = groupsRecyclerView;
    this.groupsScrollView = groupsScrollView;
    this.groupsTitle = groupsTitle;
    this.groupsTitleBackground = groupsTitleBackground;
    this.loadingProgress = loadingProgress;
    this.noGroupsDescription = noGroupsDescription;
    this.openLansavioApp = openLansavioApp;
    this.readByMyself = readByMyself;
    this.readByMyselfTick = readByMyselfTick;
    this.readingPlanContainer = readingPlanContainer;
    this.readingPlanToolbar = readingPlanToolbar;
    this.sharingDescription = sharingDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanNewReadingPlanSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater take layout params from the
    // parent without attaching; attaching is done by hand below, so attachToParent true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.reading_plan_new_reading_plan_sharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView, so if a view is missing the root is already in the parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanSharingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step assigns id before searching, so when the block is left id holds the failing one;
    // for example, if gray_gap1 is found but groups_recycler_view is not, id stays
    // R.id.groups_recycler_view and no later id is checked.
    missingId: {
      id = R.id.gray_gap1;
      View grayGap1 = rootView.findViewById(id);
      if (grayGap1 == null) {
        break missingId;
      }

      id = R.id.groups_recycler_view;
      RecyclerView groupsRecyclerView = rootView.findViewById(id);
      if (groupsRecyclerView == null) {
        break missingId;
      }

      id = R.id.groups_scroll_view;
      NestedScrollView groupsScrollView = rootView.findViewById(id);
      if (groupsScrollView == null) {
        break missingId;
      }

      id = R.id.groups_title;
      TextView groupsTitle = rootView.findViewById(id);
      if (groupsTitle == null) {
        break missingId;
      }

      id = R.id.groups_title_background;
      View groupsTitleBackground = rootView.findViewById(id);
      if (groupsTitleBackground == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      View loadingProgress = rootView.findViewById(id);
      if (loadingProgress == null) {
        break missingId;
      }
      // Bound right after its own lookup, ahead of the remaining searches, so anything thrown here
      // comes before a later missing id can be reported.
      LoadingProgressBarBinding binding_loadingProgress = LoadingProgressBarBinding.bind(loadingProgress);

      id = R.id.no_groups_description;
      TextView noGroupsDescription = rootView.findViewById(id);
      if (noGroupsDescription == null) {
        break missingId;
      }

      id = R.id.open_lansavio_app;
      TextView openLansavioApp = rootView.findViewById(id);
      if (openLansavioApp == null) {
        break missingId;
      }

      id = R.id.read_by_myself;
      TextView readByMyself = rootView.findViewById(id);
      if (readByMyself == null) {
        break missingId;
      }

      id = R.id.read_by_myself_tick;
      ImageView readByMyselfTick = rootView.findViewById(id);
      if (readByMyselfTick == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, before
      // reading_plan_toolbar and sharing_description are searched.
      ConstraintLayout readingPlanContainer = (ConstraintLayout) rootView;

      id = R.id.reading_plan_toolbar;
      View readingPlanToolbar = rootView.findViewById(id);
      if (readingPlanToolbar == null) {
        break missingId;
      }
      WorkspaceToolbarBinding binding_readingPlanToolbar = WorkspaceToolbarBinding.bind(readingPlanToolbar);

      id = R.id.sharing_description;
      TextView sharingDescription = rootView.findViewById(id);
      if (sharingDescription == null) {
        break missingId;
      }

      // Reached only when all twelve id lookups succeeded.
      return new ReadingPlanNewReadingPlanSharingBinding((ConstraintLayout) rootView, grayGap1,
          groupsRecyclerView, groupsScrollView, groupsTitle, groupsTitleBackground,
          binding_loadingProgress, noGroupsDescription, openLansavioApp, readByMyself,
          readByMyselfTick, readingPlanContainer, binding_readingPlanToolbar, sharingDescription);
    }
    // getResourceName gives the full resource name, such as
    // com.solvolio.commonlogos:id/groups_title, so the message names the view rather than a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
