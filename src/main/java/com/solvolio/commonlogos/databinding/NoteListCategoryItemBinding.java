/*
 * Binds a list-row layout with a ConstraintLayout root to fifteen typed child views. They cover
 * anchor text and its container, reference title, simplified contents, edit time, a checkbox, a
 * quote bar and padding, plus two icons, each made of a FrameLayout and background and foreground
 * ImageViews. inflate creates the row from note_list_category_item and hands it to bind. bind
 * resolves every child by id in a fixed order and either returns a complete binding or throws on
 * the first missing view. All fields are public and final, so a binding stays tied to the one row
 * it was built from.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class NoteListCategoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView additionAnchors;

  @NonNull
  public final TextView anchorPreview;

  /**
   * Looked up by its own id, unlike layouts in this package whose root doubles as a named field.
   */
  @NonNull
  public final ConstraintLayout anchorsView;

  /**
   * Icon container; its background and foreground ImageViews are found by their own ids, not
   * through this FrameLayout.
   */
  @NonNull
  public final FrameLayout highlightIcon;

  @NonNull
  public final ImageView highlightIconBackground;

  @NonNull
  public final ImageView highlightIconForeground;

  @NonNull
  public final TextView noteContentsSimplified;

  @NonNull
  public final TextView noteEditTime;

  /**
   * Second icon, laid out like the highlight icon: a FrameLayout plus separately looked-up
   * background and foreground images.
   */
  @NonNull
  public final FrameLayout noteIcon;

  @NonNull
  public final ImageView noteIconBackground;

  @NonNull
  public final ImageView noteIconForeground;

  @NonNull
  public final CheckBox notesItemCheckbox;

  @NonNull
  public final View padding;

  @NonNull
  public final View quoteBar;

  @NonNull
  public final TextView referenceTitle;

  private NoteListCategoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView additionAnchors, @NonNull TextView anchorPreview,
      @NonNull ConstraintLayout anchorsView, @NonNull FrameLayout highlightIcon,
      @NonNull ImageView highlightIconBackground, @NonNull ImageView highlightIconForeground,
      @NonNull TextView noteContentsSimplified, @NonNull TextView noteEditTime,
      @NonNull FrameLayout noteIcon, @NonNull ImageView noteIconBackground,
      @NonNull ImageView noteIconForeground, @NonNull CheckBox notesItemCheckbox,
      @NonNull View padding, @NonNull View quoteBar, @NonNull TextView referenceTitle) {
    this.rootView = rootView;
    this.additionAnchors = additionAnchors;
    this.anchorPreview = anchorPreview;
    this.anchorsView = anchorsView;
    this.highlightIcon = highlightIcon;
    this.highlightIconBackground = highlightIconBackground;
    this.highlightIconForeground = highlightIconForeground;
    this.noteContentsSimplified = noteContentsSimplified;
    this.noteEditTime = noteEditTime;
    this.noteIcon = noteIcon;
    this.noteIconBackground = noteIconBackground;
    this.noteIconForeground = noteIconForeground;
    this.notesItemCheckbox = notesItemCheckbox;
    this.padding = padding;
    this.quoteBar = quoteBar;
    this.referenceTitle = referenceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the parent still supplies layout parameters, then adds the
   * view itself when attachToParent is true. bind runs on the new root either way. If a required
   * id is missing it throws, and by then the row may already have been added to parent.
   */
  @NonNull
  public static NoteListCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.note_list_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the fifteen children in the same order as the constructor's parameters. The first
   * null breaks out with id still set, so a row missing only quote_bar fails after the thirteen
   * lookups before it succeeded, and the message names quote_bar.
   */
  @NonNull
  public static NoteListCategoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addition_anchors;
      TextView additionAnchors = rootView.findViewById(id);
      if (additionAnchors == null) {
        break missingId;
      }

      id = R.id.anchor_preview;
      TextView anchorPreview = rootView.findViewById(id);
      if (anchorPreview == null) {
        break missingId;
      }

      id = R.id.anchors_view;
      ConstraintLayout anchorsView = rootView.findViewById(id);
      if (anchorsView == null) {
        break missingId;
      }

      id = R.id.highlight_icon;
      FrameLayout highlightIcon = rootView.findViewById(id);
      if (highlightIcon == null) {
        break missingId;
      }

      id = R.id.highlight_icon_background;
      ImageView highlightIconBackground = rootView.findViewById(id);
      if (highlightIconBackground == null) {
        break missingId;
      }

      id = R.id.highlight_icon_foreground;
      ImageView highlightIconForeground = rootView.findViewById(id);
      if (highlightIconForeground == null) {
        break missingId;
      }

      id = R.id.note_contents_simplified;
      TextView noteContentsSimplified = rootView.findViewById(id);
      if (noteContentsSimplified == null) {
        break missingId;
      }

      id = R.id.note_edit_time;
      TextView noteEditTime = rootView.findViewById(id);
      if (noteEditTime == null) {
        break missingId;
      }

      id = R.id.note_icon;
      FrameLayout noteIcon = rootView.findViewById(id);
      if (noteIcon == null) {
        break missingId;
      }

      id = R.id.note_icon_background;
      ImageView noteIconBackground = rootView.findViewById(id);
      if (noteIconBackground == null) {
        break missingId;
      }

      id = R.id.note_icon_foreground;
      ImageView noteIconForeground = rootView.findViewById(id);
      if (noteIconForeground == null) {
        break missingId;
      }

      id = R.id.notes_item_checkbox;
      CheckBox notesItemCheckbox = rootView.findViewById(id);
      if (notesItemCheckbox == null) {
        break missingId;
      }

      id = R.id.padding;
      View padding = rootView.findViewById(id);
      if (padding == null) {
        break missingId;
      }

      id = R.id.quote_bar;
      View quoteBar = rootView.findViewById(id);
      if (quoteBar == null) {
        break missingId;
      }

      id = R.id.reference_title;
      TextView referenceTitle = rootView.findViewById(id);
      if (referenceTitle == null) {
        break missingId;
      }

      // The cast assumes the row's top view is a ConstraintLayout; any other type throws
      // ClassCastException instead of the missing-view error.
      return new NoteListCategoryItemBinding((ConstraintLayout) rootView, additionAnchors,
          anchorPreview, anchorsView, highlightIcon, highlightIconBackground,
          highlightIconForeground, noteContentsSimplified, noteEditTime, noteIcon,
          noteIconBackground, noteIconForeground, notesItemCheckbox, padding, quoteBar,
          referenceTitle);
    }
    // id is the last value assigned before the break, so getResourceName gives the name of the
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
