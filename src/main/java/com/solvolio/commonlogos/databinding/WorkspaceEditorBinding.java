/*
 * Wraps one WorkspaceEditorView as the binding root, fixed by the private constructor and returned
 * by getRoot. This binding maps no child views.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.view.WorkspaceEditorView;

public final class WorkspaceEditorBinding implements ViewBinding {
  private final WorkspaceEditorView rootView;

  private WorkspaceEditorBinding(WorkspaceEditorView rootView) {
    this.rootView = rootView;
  }

  @Override
  public WorkspaceEditorView getRoot() {
    return rootView;
  }

}
