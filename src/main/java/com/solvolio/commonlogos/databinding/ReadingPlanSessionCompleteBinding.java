package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding whose root is a FrameLayout; with no factory, rootView is the view given to the
 * constructor.
 */
public final class ReadingPlanSessionCompleteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ReadingPlanSessionCompleteBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
