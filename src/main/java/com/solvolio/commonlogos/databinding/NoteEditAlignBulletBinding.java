/*
 * Wraps an inflated layout in an object whose public final fields point at three plain views and
 * seven ImageView controls, so callers reach them without repeated findViewById calls. The
 * constructor is private, so the static bind method is the only way to build an instance. bind
 * resolves each ID under the given root in a fixed order and stops at the first lookup that
 * returns null, throwing a NullPointerException with that ID's resource name. On success the root
 * is cast to ConstraintLayout and kept for getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class NoteEditAlignBulletBinding implements ViewBinding {
  /**
   * Kept so getRoot hands back the same root that bind received; every other field is a view found
   * under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three plain View fields come from findViewById with no cast, so any view class carrying
   * the matching ID is accepted.
   */
  @NonNull
  public final View alignBulletDivider;

  @NonNull
  public final View bottomPadding;

  @NonNull
  public final View notesBulletsRightPadding;

  /**
   * Each ImageView field comes from a cast in bind, so a view with the right ID but another class
   * fails there with ClassCastException and never reaches the constructor.
   */
  @NonNull
  public final ImageView notesEditAlignCenter;

  @NonNull
  public final ImageView notesEditAlignLeft;

  @NonNull
  public final ImageView notesEditAlignRight;

  @NonNull
  public final ImageView notesEditBullets;

  @NonNull
  public final ImageView notesEditIndentDecrease;

  @NonNull
  public final ImageView notesEditIndentIncrease;

  @NonNull
  public final ImageView notesEditOrderedList;

  /**
   * Stores references only. The null checks happen in bind before this is called, which is why
   * every field can carry NonNull.
   */
  private NoteEditAlignBulletBinding(@NonNull ConstraintLayout rootView,
      @NonNull View alignBulletDivider, @NonNull View bottomPadding,
      @NonNull View notesBulletsRightPadding, @NonNull ImageView notesEditAlignCenter,
      @NonNull ImageView notesEditAlignLeft, @NonNull ImageView notesEditAlignRight,
      @NonNull ImageView notesEditBullets, @NonNull ImageView notesEditIndentDecrease,
      @NonNull ImageView notesEditIndentIncrease, @NonNull ImageView notesEditOrderedList) {
    this.rootView = rootView;
    this.alignBulletDivider = alignBulletDivider;
    this.bottomPadding = bottomPadding;
    this.notesBulletsRightPadding = notesBulletsRightPadding;
    this.notesEditAlignCenter = notesEditAlignCenter;
    this.notesEditAlignLeft = notesEditAlignLeft;
    this.notesEditAlignRight = notesEditAlignRight;
    this.notesEditBullets = notesEditBullets;
    this.notesEditIndentDecrease = notesEditIndentDecrease;
    this.notesEditIndentIncrease = notesEditIndentIncrease;
    this.notesEditOrderedList = notesEditOrderedList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditAlignBulletBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing ID is reported.
    int id;
    // The label and the String local below share the name missingId, but Java keeps labels and
    // variables in separate namespaces, so they do not clash. A break skips the return and falls
    // through to the throw.
    missingId: {
      id = R.id.alignBulletDivider;
      View alignBulletDivider = rootView.findViewById(id);
      if (alignBulletDivider == null) {
        break missingId;
      }

      id = R.id.bottomPadding;
      View bottomPadding = rootView.findViewById(id);
      if (bottomPadding == null) {
        break missingId;
      }

      id = R.id.notes_bullets_right_padding;
      View notesBulletsRightPadding = rootView.findViewById(id);
      if (notesBulletsRightPadding == null) {
        break missingId;
      }

      id = R.id.notes_edit_align_center;
      ImageView notesEditAlignCenter = (ImageView) rootView.findViewById(id);
      if (notesEditAlignCenter == null) {
        break missingId;
      }

      id = R.id.notes_edit_align_left;
      ImageView notesEditAlignLeft = (ImageView) rootView.findViewById(id);
      if (notesEditAlignLeft == null) {
        break missingId;
      }

      id = R.id.notes_edit_align_right;
      ImageView notesEditAlignRight = (ImageView) rootView.findViewById(id);
      if (notesEditAlignRight == null) {
        break missingId;
      }

      id = R.id.notes_edit_bullets;
      ImageView notesEditBullets = (ImageView) rootView.findViewById(id);
      if (notesEditBullets == null) {
        break missingId;
      }

      id = R.id.notes_edit_indent_decrease;
      ImageView notesEditIndentDecrease = (ImageView) rootView.findViewById(id);
      if (notesEditIndentDecrease == null) {
        break missingId;
      }

      id = R.id.notes_edit_indent_increase;
      ImageView notesEditIndentIncrease = (ImageView) rootView.findViewById(id);
      if (notesEditIndentIncrease == null) {
        break missingId;
      }

      id = R.id.notes_edit_ordered_list;
      ImageView notesEditOrderedList = (ImageView) rootView.findViewById(id);
      if (notesEditOrderedList == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view. The root cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new NoteEditAlignBulletBinding((ConstraintLayout) rootView, alignBulletDivider,
          bottomPadding, notesBulletsRightPadding, notesEditAlignCenter, notesEditAlignLeft,
          notesEditAlignRight, notesEditBullets, notesEditIndentDecrease, notesEditIndentIncrease,
          notesEditOrderedList);
    }
    // getResourceName turns the numeric ID into a package:type/entry string, so the message shows
    // a readable name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
