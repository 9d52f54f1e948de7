package com.solvolio.digitallibrary;

/**
 * Selectors for the type of library update.
 */
public enum LibraryUpdateKind {
  /**
   * NORMAL and LIGHT choose the kind of library update.
   */
  NORMAL,
  LIGHT
}
