/*
 * Binds a note anchor row, a ConstraintLayout root with a LogosRichTextView preview, a reference
 * title and a remove image. inflate creates the row from the note_anchor_item layout and passes it
 * to bind; bind resolves the three children by id in order and returns a binding only when all are
 * present, otherwise it throws naming the first absent id.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

public final class NoteAnchorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LogosRichTextView anchorPreview;

  @NonNull
  public final TextView referenceTitle;

  @NonNull
  public final ImageView removeAnchor;

  private NoteAnchorItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LogosRichTextView anchorPreview, @NonNull TextView referenceTitle,
      @NonNull ImageView removeAnchor) {
    this.rootView = rootView;
    this.anchorPreview = anchorPreview;
    this.referenceTitle = referenceTitle;
    this.removeAnchor = removeAnchor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteAnchorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached and, when requested, added with addView afterwards; a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.note_anchor_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteAnchorItemBinding bind(@NonNull View rootView) {
    // The labeled block lets any failed lookup jump straight to the throw with id still set, e.g.
    // to reference_title when only the preview was found.
    int id;
    missingId: {
      id = R.id.anchor_preview;
      LogosRichTextView anchorPreview = rootView.findViewById(id);
      if (anchorPreview == null) {
        break missingId;
      }

      id = R.id.reference_title;
      TextView referenceTitle = rootView.findViewById(id);
      if (referenceTitle == null) {
        break missingId;
      }

      id = R.id.remove_anchor;
      ImageView removeAnchor = rootView.findViewById(id);
      if (removeAnchor == null) {
        break missingId;
      }

      return new NoteAnchorItemBinding((ConstraintLayout) rootView, anchorPreview, referenceTitle,
          removeAnchor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
