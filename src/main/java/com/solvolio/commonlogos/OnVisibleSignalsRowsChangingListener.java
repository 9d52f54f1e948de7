package com.solvolio.commonlogos;

/**
 * A listener that is called just before a visible rows of the signals view changes, with rows
 * being refreshed (as opposed to being simply hidden or shown) before the change has been made.
 */
public interface OnVisibleSignalsRowsChangingListener
{
  /**
   * Called just before the visible rows of the signals view changes, with rows being refreshed
   * (as opposed to being simply hidden or shown) before the change has been made.
   *
   * @param newVisibleRowCount  The new visible row count.
   * @return <code>true</code> if the refresh was allowed; otherwise <code>false</code> to prevent
   * the refresh from taking place.
   */
  boolean onVisibleSignalsRowsChanging(int newVisibleRowCount);
}
