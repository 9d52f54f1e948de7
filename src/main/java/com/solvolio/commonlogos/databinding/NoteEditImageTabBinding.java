/*
 * Binds a layout with two TextView controls under a ConstraintLayout root. bind looks up the
 * camera view first and then the photo library view, throwing a NullPointerException with the
 * resource name of the first missing ID. Otherwise it builds the binding through the private
 * constructor.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class NoteEditImageTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView notesEditOpenCamera;

  @NonNull
  public final TextView notesEditOpenPhotoLibrary;

  private NoteEditImageTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView notesEditOpenCamera, @NonNull TextView notesEditOpenPhotoLibrary) {
    this.rootView = rootView;
    this.notesEditOpenCamera = notesEditOpenCamera;
    this.notesEditOpenPhotoLibrary = notesEditOpenPhotoLibrary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditImageTabBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing ID is reported.
    int id;
    missingId: {
      // If both views are absent, only notes_edit_open_camera is reported, because the break
      // happens before the second lookup runs.
      id = R.id.notes_edit_open_camera;
      TextView notesEditOpenCamera = (TextView) rootView.findViewById(id);
      if (notesEditOpenCamera == null) {
        break missingId;
      }

      id = R.id.notes_edit_open_photo_library;
      TextView notesEditOpenPhotoLibrary = (TextView) rootView.findViewById(id);
      if (notesEditOpenPhotoLibrary == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a missing ID is reported before a wrong root
      // class could raise ClassCastException.
      return new NoteEditImageTabBinding((ConstraintLayout) rootView, notesEditOpenCamera,
          notesEditOpenPhotoLibrary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
