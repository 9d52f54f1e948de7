package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.library.reading.view.readingtab.ExpandableHeaderView;

/**
 * Binding whose root is an ExpandableHeaderView; it has no inflate or bind, and rootView is never
 * assigned here.
 */
public final class ReadingPlanReadingPlansListHeaderBinding implements ViewBinding {
  @NonNull
  private ExpandableHeaderView rootView;

  @Override
  @NonNull
  public ExpandableHeaderView getRoot() {
    return rootView;
  }
}
