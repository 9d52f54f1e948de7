/*
 * Binds the note editing screen, a ConstraintLayout root, to typed fields for its dividers, last
 * edit time, scroll view, rich text body editor and notebook picker row. Two included sub-layouts
 * are found by id and then bound through LoadingProgressBarBinding.bind and
 * NoteAnchorGroupBinding.bind, so their own contents are checked as part of this bind. inflate
 * creates the view from the note layout and delegates to bind, which returns only a fully
 * populated binding; the first missing id aborts with an exception naming it.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.EditLogosRichText;

public final class NoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View anchorDivider;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final View divider;

  /**
   * Nested binding for the included loading layout; its root is the ProgressBar found at
   * loading_progress_include.
   */
  @NonNull
  public final LoadingProgressBarBinding loadingProgressInclude;

  /**
   * Nested binding for the included anchor section, resolved from note_anchor_group_include.
   */
  @NonNull
  public final NoteAnchorGroupBinding noteAnchorGroupInclude;

  @NonNull
  public final TextView noteLastEditTime;

  @NonNull
  public final NestedScrollView noteScrollView;

  @NonNull
  public final ImageView notebookCaret;

  @NonNull
  public final EditLogosRichText richTextNoteBodyField;

  @NonNull
  public final LinearLayout setNotebook;

  @NonNull
  public final ImageView setNotebookIcon;

  @NonNull
  public final TextView setNotebookTitle;

  private NoteBinding(@NonNull ConstraintLayout rootView, @NonNull View anchorDivider,
      @NonNull ConstraintLayout constraintLayout, @NonNull View divider,
      @NonNull LoadingProgressBarBinding loadingProgressInclude,
      @NonNull NoteAnchorGroupBinding noteAnchorGroupInclude, @NonNull TextView noteLastEditTime,
      @NonNull NestedScrollView noteScrollView, @NonNull ImageView notebookCaret,
      @NonNull EditLogosRichText richTextNoteBodyField, @NonNull LinearLayout setNotebook,
      @NonNull ImageView setNotebookIcon, @NonNull TextView setNotebookTitle) {
    this.rootView = rootView;
    this.anchorDivider = anchorDivider;
    this.constraintLayout = constraintLayout;
    this.divider = divider;
    this.loadingProgressInclude = loadingProgressInclude;
    this.noteAnchorGroupInclude = noteAnchorGroupInclude;
    this.noteLastEditTime = noteLastEditTime;
    this.noteScrollView = noteScrollView;
    this.notebookCaret = notebookCaret;
    this.richTextNoteBodyField = richTextNoteBodyField;
    this.setNotebook = setNotebook;
    this.setNotebookIcon = setNotebookIcon;
    this.setNotebookTitle = setNotebookTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build the root's layout params
    // from parent while attaching happens only in the addView below.
    View root = inflater.inflate(R.layout.note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteBinding bind(@NonNull View rootView) {

    // id is set before each lookup so the throw after the block names the failing view; e.g. if
    // divider is found but loading_progress_include is not, the message cites
    // loading_progress_include.
    int id;
    missingId: {
      id = R.id.anchor_divider;
      View anchorDivider = rootView.findViewById(id);
      if (anchorDivider == null) {
        break missingId;
      }

      // constraintLayout is the root itself rather than a looked-up child, so both fields refer to
      // one view and no null check is needed.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.loading_progress_include;
      View loadingProgressInclude = rootView.findViewById(id);
      if (loadingProgressInclude == null) {
        break missingId;
      }
      // The included view is bound at once, so a view of the wrong type there throws
      // ClassCastException from LoadingProgressBarBinding.bind before later ids are checked.
      LoadingProgressBarBinding binding_loadingProgressInclude = LoadingProgressBarBinding.bind(loadingProgressInclude);

      id = R.id.note_anchor_group_include;
      View noteAnchorGroupInclude = rootView.findViewById(id);
      if (noteAnchorGroupInclude == null) {
        break missingId;
      }
      // NoteAnchorGroupBinding.bind checks the include's own children; a child missing there
      // throws its own exception naming that inner id, not the id tracked here.
      NoteAnchorGroupBinding binding_noteAnchorGroupInclude = NoteAnchorGroupBinding.bind(noteAnchorGroupInclude);

      id = R.id.note_last_edit_time;
      TextView noteLastEditTime = rootView.findViewById(id);
      if (noteLastEditTime == null) {
        break missingId;
      }

      id = R.id.note_scroll_view;
      NestedScrollView noteScrollView = rootView.findViewById(id);
      if (noteScrollView == null) {
        break missingId;
      }

      id = R.id.notebook_caret;
      ImageView notebookCaret = rootView.findViewById(id);
      if (notebookCaret == null) {
        break missingId;
      }

      id = R.id.rich_text_note_body_field;
      EditLogosRichText richTextNoteBodyField = rootView.findViewById(id);
      if (richTextNoteBodyField == null) {
        break missingId;
      }

      id = R.id.set_notebook;
      LinearLayout setNotebook = rootView.findViewById(id);
      if (setNotebook == null) {
        break missingId;
      }

      id = R.id.set_notebook_icon;
      ImageView setNotebookIcon = rootView.findViewById(id);
      if (setNotebookIcon == null) {
        break missingId;
      }

      id = R.id.set_notebook_title;
      TextView setNotebookTitle = rootView.findViewById(id);
      if (setNotebookTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded, so every view passed to the constructor is
      // non-null.
      return new NoteBinding((ConstraintLayout) rootView, anchorDivider, constraintLayout, divider,
          binding_loadingProgressInclude, binding_noteAnchorGroupInclude, noteLastEditTime,
          noteScrollView, notebookCaret, richTextNoteBodyField, setNotebook, setNotebookIcon,
          setNotebookTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
