package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.library.reading.view.readingtab.ExpandableHeaderView;

/**
 * Binding whose root is an ExpandableHeaderView; it has no inflate or bind, and rootView is the
 * view given to the constructor.
 */
public final class ReadingPlanReadingPlansListHeaderBinding implements ViewBinding {
  @NonNull
  private final ExpandableHeaderView rootView;

  private ReadingPlanReadingPlansListHeaderBinding(@NonNull ExpandableHeaderView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ExpandableHeaderView getRoot() {
    return rootView;
  }
}
