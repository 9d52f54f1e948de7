package com.solvolio.commonlogos.databinding;

import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding that exposes no child views, only getRoot() typed as ImageButton.
 */
public final class PaneMenuItemBinding implements ViewBinding {
  @NonNull
  private ImageButton rootView;

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }
}
