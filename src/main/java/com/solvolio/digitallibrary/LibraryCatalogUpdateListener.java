/*
 * Callback for catalog update state with progress, and for changed resource ids.
 */
package com.solvolio.digitallibrary;

import java.util.List;

public interface LibraryCatalogUpdateListener {
  void onLibraryCatalogUpdated(LibraryCatalogUpdateState state, LibraryCatalogUpdateProgress progress);
  void onResourceInfoUpdated(List<String> resourceIds);
}
