/*
 * Binds a notes list row, inflated from notes_list_of_notes_item, whose ConstraintLayout root
 * holds a LogosMarkupView, a LogosRichTextView and an ImageView. inflate builds the row and passes
 * it to bind. bind looks up the three children by id and either returns the binding or throws
 * naming the first one missing.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosMarkupView;
import com.solvolio.commonlogos.view.LogosRichTextView;

public final class NotesListOfNotesItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LogosMarkupView markupView;

  @NonNull
  public final LogosRichTextView plainTextView;

  @NonNull
  public final ImageView rightArrow;

  private NotesListOfNotesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LogosMarkupView markupView, @NonNull LogosRichTextView plainTextView,
      @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.markupView = markupView;
    this.plainTextView = plainTextView;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToRoot is false so the parent only contributes layout parameters. The row is added to
   * parent afterwards when attachToParent is true, before bind checks its children.
   */
  @NonNull
  public static NotesListOfNotesItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notes_list_of_notes_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All three children are required and checked in order. A row lacking plain_text_view fails
   * after markup_view was found, and the message carries plain_text_view's resource name.
   */
  @NonNull
  public static NotesListOfNotesItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.markup_view;
      LogosMarkupView markupView = rootView.findViewById(id);
      if (markupView == null) {
        break missingId;
      }

      id = R.id.plain_text_view;
      LogosRichTextView plainTextView = rootView.findViewById(id);
      if (plainTextView == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout; another root type throws ClassCastException
      // rather than the missing-view error.
      return new NotesListOfNotesItemBinding((ConstraintLayout) rootView, markupView,
          plainTextView, rightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
