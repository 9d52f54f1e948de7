/*
 * Serves as a closeable base for filters that write markup into a ResourceMarkupTarget. Subclasses
 * call raiseChanged() to run every registered listener, and preGenerateMarkupForTarget is an
 * optional hook that does nothing by default.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.utility.CloseableBase;

import java.util.List;

public abstract class VisualFilter extends CloseableBase {
  private final List<Runnable> m_changedListeners = Lists.newArrayList();

  public final void addChangedListener(Runnable listener) {
    m_changedListeners.add(listener);
  }

  public final void removeChangedListener(Runnable listener) {
    m_changedListeners.remove(listener);
  }

  protected VisualFilter() {
  }

  public void preGenerateMarkupForTarget(ResourceDisplay resourceDisplay) {
  }

  public abstract void generateMarkupForTarget(ResourceMarkupTarget target);

  protected final void raiseChanged() {
    for(Runnable runnable : m_changedListeners) {
      runnable.run();
    }
  }
}
