/*
 * Declares the calls a reading screen exposes: showing search and visual copy, keep-awake control,
 * a sign-in prompt, handleLogos4Uri, the active Bible reference, hiding the keyboard, bottom bar
 * height and recreating the activity.
 */
package com.solvolio.commonlogos.reading;

import android.net.Uri;

import com.solvolio.commonlogos.search.SearchFeatureArguments;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;

public interface ReadingFragmentInterface
{
  void showSearch(SearchFeatureArguments arguments);

  void showVisualCopy(VisualCopyFeatureArguments arguments);

  void setKeepScreenActive();

  void setAllowScreenOff();

  boolean supportsSignals();

  boolean showSignInDialog(int messageTextResId);

  boolean handleLogos4Uri(Uri uri);

  void setActiveBibleReference(Object reference);

  Object getActiveBibleReference();

  void hideSoftKeyboard();

  int getBottomBarsHeightPx();

  void recreateActivity();
}
