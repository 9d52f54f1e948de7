/*
 * Wraps the notes document panel fragment layout's FrameLayout root as a ViewBinding; the root is
 * the only reference held, and getRoot returns it unchanged.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentNotesDocumentPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentNotesDocumentPanelBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
