/*
 * Snapshot of how many resources an update has processed out of its total.
 */
package com.solvolio.digitallibrary;

public final class LibraryCatalogUpdateProgress {
  private final int m_updatedResources;
  private final int m_resourcesToUpdate;

  LibraryCatalogUpdateProgress(final int updatedResources, final int resourcesToUpdate) {
    m_updatedResources = updatedResources;
    m_resourcesToUpdate = resourcesToUpdate;
  }

  public int getResourcesToUpdate() {
    return m_resourcesToUpdate;
  }

  public int getUpdatedResources() {
    return m_updatedResources;
  }

  public double getPercentUpdated() {

    // Returns a fraction, not a percentage: 3 of 12 gives 0.25, and a zero total gives 0.0 instead
    // of dividing.
    return m_resourcesToUpdate == 0 ? 0.0 : (double) m_updatedResources / m_resourcesToUpdate;
  }
}
