/*
 * Holds typed references for a layout whose root view is itself the loading ProgressBar, so
 * getRoot and loadingProgress return the same view; bind wraps it without any child lookups.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoadingProgressBarBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar loadingProgress;

  private LoadingProgressBarBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar loadingProgress) {
    this.rootView = rootView;
    this.loadingProgress = loadingProgress;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingProgressBarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the progress bar, so it is cast rather than found by id; any other view type
    // throws ClassCastException here.
    ProgressBar loadingProgress = (ProgressBar) rootView;

    return new LoadingProgressBarBinding((ProgressBar) rootView, loadingProgress);
  }
}
