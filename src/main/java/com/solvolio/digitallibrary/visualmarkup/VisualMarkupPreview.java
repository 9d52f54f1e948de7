/*
 * Says whether a style preview shows its markup or shows none.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum VisualMarkupPreview {
  ApplyMarkup,
  NoMarkup,
}
