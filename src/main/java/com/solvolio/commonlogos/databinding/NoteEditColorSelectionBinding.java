/*
 * Binds a layout whose top view is itself a ColorSelectionView and exposes a GridView and a
 * Toolbar found under it. bind looks the two up in turn and throws a NullPointerException naming
 * the first missing ID. Otherwise it builds the binding with the root stored twice, once as the
 * root and once as a public field.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.notes.view.edittabs.ColorSelectionView;

public final class NoteEditColorSelectionBinding implements ViewBinding {
  @NonNull
  private final ColorSelectionView rootView;

  @NonNull
  public final GridView textColorGrid;

  /**
   * Holds the same object as rootView, since bind fills both from the root it was given.
   */
  @NonNull
  public final ColorSelectionView textColorSelectionView;

  @NonNull
  public final Toolbar textColorToolbar;

  private NoteEditColorSelectionBinding(@NonNull ColorSelectionView rootView,
      @NonNull GridView textColorGrid, @NonNull ColorSelectionView textColorSelectionView,
      @NonNull Toolbar textColorToolbar) {
    this.rootView = rootView;
    this.textColorGrid = textColorGrid;
    this.textColorSelectionView = textColorSelectionView;
    this.textColorToolbar = textColorToolbar;
  }

  @Override
  @NonNull
  public ColorSelectionView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditColorSelectionBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.text_color_grid;
      GridView textColorGrid = (GridView) rootView.findViewById(id);
      if (textColorGrid == null) {
        break missingId;
      }

      // There is no lookup here because the root itself is this view, so it can never be the
      // missing ID. The cast still throws ClassCastException if the root is another class.
      ColorSelectionView textColorSelectionView = (ColorSelectionView) rootView;

      id = R.id.text_color_toolbar;
      Toolbar textColorToolbar = (Toolbar) rootView.findViewById(id);
      if (textColorToolbar == null) {
        break missingId;
      }

      // Both the first and third arguments are the same root reference, cast to the same type.
      return new NoteEditColorSelectionBinding((ColorSelectionView) rootView, textColorGrid,
          textColorSelectionView, textColorToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
