/*
 * Binds the reading plan resource panel. inflate builds the tree from
 * R.layout.reading_plan_resource_panel, and bind looks up eight children by id, stopping at the
 * first one missing. The toolbar child is not stored as a view but wrapped in a
 * WorkspaceToolbarBinding, which is built from the found view before the remaining lookups run.
 * The root must be a ConstraintLayout and doubles as readingPlanContainer.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class ReadingPlanResourcePanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomControlDropShadow;

  @NonNull
  public final TextView invalidText;

  @NonNull
  public final TextView readStatus;

  @NonNull
  public final ConstraintLayout readingPlanContainer;

  /**
   * Holds a nested binding rather than a view; bind creates it from the child with id
   * reading_plan_toolbar.
   */
  @NonNull
  public final WorkspaceToolbarBinding readingPlanToolbar;

  @NonNull
  public final ConstraintLayout resourceButtonLayout;

  @NonNull
  public final TextView resourceButtonNext;

  @NonNull
  public final TextView resourceButtonPrevious;

  @NonNull
  public final FrameLayout resourceFragmentContainer;

  /**
   * The argument order must match the call in bind, because resourceButtonNext and
   * resourceButtonPrevious are both TextView and a swap would compile.
   */
  private ReadingPlanResourcePanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomControlDropShadow, @NonNull TextView invalidText,
      @NonNull TextView readStatus, @NonNull ConstraintLayout readingPlanContainer,
      @NonNull WorkspaceToolbarBinding readingPlanToolbar,
      @NonNull ConstraintLayout resourceButtonLayout, @NonNull TextView resourceButtonNext,
      @NonNull TextView resourceButtonPrevious, @NonNull FrameLayout resourceFragmentContainer) {
    this.rootView = rootView;
    this.bottomControlDropShadow = bottomControlDropShadow;
    this.invalidText = invalidText;
    this.readStatus = readStatus;
    this.readingPlanContainer = readingPlanContainer;
    this.readingPlanToolbar = readingPlanToolbar;
    this.resourceButtonLayout = resourceButtonLayout;
    this.resourceButtonNext = resourceButtonNext;
    this.resourceButtonPrevious = resourceButtonPrevious;
    this.resourceFragmentContainer = resourceFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanResourcePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; when attachToParent is true, parent must be non-null, as it
    // receives the root just below.
    View root = inflater.inflate(R.layout.reading_plan_resource_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanResourcePanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottom_control_drop_shadow;
      View bottomControlDropShadow = rootView.findViewById(id);
      if (bottomControlDropShadow == null) {
        break missingId;
      }

      id = R.id.invalid_text;
      TextView invalidText = rootView.findViewById(id);
      if (invalidText == null) {
        break missingId;
      }

      id = R.id.read_status;
      TextView readStatus = rootView.findViewById(id);
      if (readStatus == null) {
        break missingId;
      }

      // The container is the root itself, so it needs no id and cannot reach the missing-view
      // path.
      ConstraintLayout readingPlanContainer = (ConstraintLayout) rootView;

      id = R.id.reading_plan_toolbar;
      View readingPlanToolbar = rootView.findViewById(id);
      if (readingPlanToolbar == null) {
        break missingId;
      }
      // WorkspaceToolbarBinding.bind is applied to the found toolbar view at once, before the
      // resource button lookups, and its result is what the field keeps.
      WorkspaceToolbarBinding binding_readingPlanToolbar = WorkspaceToolbarBinding.bind(readingPlanToolbar);

      id = R.id.resource_button_layout;
      ConstraintLayout resourceButtonLayout = rootView.findViewById(id);
      if (resourceButtonLayout == null) {
        break missingId;
      }

      id = R.id.resource_button_next;
      TextView resourceButtonNext = rootView.findViewById(id);
      if (resourceButtonNext == null) {
        break missingId;
      }

      id = R.id.resource_button_previous;
      TextView resourceButtonPrevious = rootView.findViewById(id);
      if (resourceButtonPrevious == null) {
        break missingId;
      }

      id = R.id.resource_fragment_container;
      // Looked up like the other children; the view under this id must be a FrameLayout or the
      // cast fails.
      FrameLayout resourceFragmentContainer = rootView.findViewById(id);
      if (resourceFragmentContainer == null) {
        break missingId;
      }

      return new ReadingPlanResourcePanelBinding((ConstraintLayout) rootView, bottomControlDropShadow,
          invalidText, readStatus, readingPlanContainer, binding_readingPlanToolbar,
          resourceButtonLayout, resourceButtonNext, resourceButtonPrevious, resourceFragmentContainer);
    }
    // id names the first lookup that came back null. For example, it is read_status when the
    // shadow and the invalid text exist but the status view does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
