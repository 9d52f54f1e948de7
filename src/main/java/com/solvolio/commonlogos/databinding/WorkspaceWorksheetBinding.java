/*
 * Binds a WorksheetView root to two FrameLayout children and a SplitFrameView found by id. inflate
 * builds the workspace_worksheet tree detached, attaches it to parent only on request, and passes
 * the root to bind. bind looks up frameLayoutOne, frameLayoutTwo and splitFrameView in that order,
 * throwing with the resource name of the first missing id, and then uses the root itself as
 * worksheetLayout.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SplitFrameView;
import com.solvolio.view.WorksheetView;

public final class WorkspaceWorksheetBinding implements ViewBinding {
  @NonNull
  private final WorksheetView rootView;

  @NonNull
  public final FrameLayout frameLayoutOne;

  @NonNull
  public final FrameLayout frameLayoutTwo;

  @NonNull
  public final SplitFrameView splitFrameView;

  /**
   * Same object as the view returned by getRoot; bind assigns the cast root to both.
   */
  @NonNull
  public final WorksheetView worksheetLayout;

  private WorkspaceWorksheetBinding(@NonNull WorksheetView rootView,
      @NonNull FrameLayout frameLayoutOne, @NonNull FrameLayout frameLayoutTwo,
      @NonNull SplitFrameView splitFrameView, @NonNull WorksheetView worksheetLayout) {
    this.rootView = rootView;
    this.frameLayoutOne = frameLayoutOne;
    this.frameLayoutTwo = frameLayoutTwo;
    this.splitFrameView = splitFrameView;
    this.worksheetLayout = worksheetLayout;
  }

  @Override
  @NonNull
  public WorksheetView getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkspaceWorksheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.workspace_worksheet, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkspaceWorksheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.frameLayoutOne;
      FrameLayout frameLayoutOne = rootView.findViewById(id);
      if (frameLayoutOne == null) {
        break missingId;
      }

      id = R.id.frameLayoutTwo;
      FrameLayout frameLayoutTwo = rootView.findViewById(id);
      if (frameLayoutTwo == null) {
        break missingId;
      }

      id = R.id.splitFrameView;
      SplitFrameView splitFrameView = rootView.findViewById(id);
      if (splitFrameView == null) {
        break missingId;
      }

      // worksheetLayout is the root itself, so it cannot be missing; this cast runs only after the
      // three lookups pass, so a root of another class that holds all three ids fails here with
      // ClassCastException.
      WorksheetView worksheetLayout = (WorksheetView) rootView;

      return new WorkspaceWorksheetBinding((WorksheetView) rootView, frameLayoutOne, frameLayoutTwo,
          splitFrameView, worksheetLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
