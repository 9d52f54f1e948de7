/*
 * Phases and outcomes passed to update listeners with progress.
 */
package com.solvolio.digitallibrary;

public enum LibraryCatalogUpdateState {
  UPDATE_CANCELLED,
  UPDATE_FAILED,
  UPDATE_SUCCEEDED,
  UPDATE_STARTING,
  UPDATE_PROGRESSING,
}
