/*
 * Binds a typeface-selection layout whose root is a TypefaceSelectionView to typed fields. The
 * fields are three dividers, the monospace, sans and serif text views, a padding text view and a
 * toolbar. Callers pass an already-inflated root to bind. bind looks up each child by resource id
 * in a fixed order and, once every lookup succeeds, builds the binding through the private
 * constructor. The root appears twice: as rootView behind getRoot and as the public field
 * textFontSelectionView.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.notes.view.edittabs.TypefaceSelectionView;

public final class NoteEditTypefaceSelectionBinding implements ViewBinding {
  @NonNull
  private final TypefaceSelectionView rootView;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final TextView notesTypefaceMonospace;

  @NonNull
  public final TextView notesTypefaceSans;

  @NonNull
  public final TextView notesTypefaceSerif;

  @NonNull
  public final TextView padding;

  /**
   * Same object as rootView, because bind casts the root itself instead of searching for a child
   * with its own id.
   */
  @NonNull
  public final TypefaceSelectionView textFontSelectionView;

  @NonNull
  public final Toolbar typefaceToolbar;

  private NoteEditTypefaceSelectionBinding(@NonNull TypefaceSelectionView rootView,
      @NonNull View divider1, @NonNull View divider2, @NonNull View divider3,
      @NonNull TextView notesTypefaceMonospace, @NonNull TextView notesTypefaceSans,
      @NonNull TextView notesTypefaceSerif, @NonNull TextView padding,
      @NonNull TypefaceSelectionView textFontSelectionView, @NonNull Toolbar typefaceToolbar) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.notesTypefaceMonospace = notesTypefaceMonospace;
    this.notesTypefaceSans = notesTypefaceSans;
    this.notesTypefaceSerif = notesTypefaceSerif;
    this.padding = padding;
    this.textFontSelectionView = textFontSelectionView;
    this.typefaceToolbar = typefaceToolbar;
  }

  @Override
  @NonNull
  public TypefaceSelectionView getRoot() {
    return rootView;
  }

  /**
   * Each findViewById searches the root and its descendants. A null result breaks out of the
   * labeled block with id still holding the failed id, so the error names the first missing view.
   * For example, a layout lacking divider3 reports divider3's id even though divider1 and divider2
   * were found.
   */
  @NonNull
  public static NoteEditTypefaceSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider1;
      View divider1 = rootView.findViewById(id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = rootView.findViewById(id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.notes_typeface_monospace;
      TextView notesTypefaceMonospace = rootView.findViewById(id);
      if (notesTypefaceMonospace == null) {
        break missingId;
      }

      id = R.id.notes_typeface_sans;
      TextView notesTypefaceSans = rootView.findViewById(id);
      if (notesTypefaceSans == null) {
        break missingId;
      }

      id = R.id.notes_typeface_serif;
      TextView notesTypefaceSerif = rootView.findViewById(id);
      if (notesTypefaceSerif == null) {
        break missingId;
      }

      id = R.id.padding;
      TextView padding = rootView.findViewById(id);
      if (padding == null) {
        break missingId;
      }

      // Takes the root by cast with no lookup, so a root of any other type throws
      // ClassCastException here rather than the missing-view error.
      TypefaceSelectionView textFontSelectionView = (TypefaceSelectionView) rootView;

      id = R.id.typeface_toolbar;
      Toolbar typefaceToolbar = rootView.findViewById(id);
      if (typefaceToolbar == null) {
        break missingId;
      }

      return new NoteEditTypefaceSelectionBinding((TypefaceSelectionView) rootView, divider1,
          divider2, divider3, notesTypefaceMonospace, notesTypefaceSans, notesTypefaceSerif,
          padding, textFontSelectionView, typefaceToolbar);
    }
    // Reached only through a break; getResourceName turns the remembered integer id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
