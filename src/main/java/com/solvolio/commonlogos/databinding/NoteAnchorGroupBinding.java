/*
 * Binds the anchor section of a note, rooted at a ConstraintLayout, to typed fields for its add
 * button, anchor RecyclerView, title, collapsed list text and expander toggle. NoteBinding calls
 * bind on the included view it finds, so failures here surface while a whole note is being bound.
 * Lookups run in a fixed order and stop at the first missing id, which is named in the thrown
 * exception.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class NoteAnchorGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addAnchorsButton;

  @NonNull
  public final RecyclerView anchors;

  @NonNull
  public final ConstraintLayout anchorsGroup;

  @NonNull
  public final TextView anchorsTitle;

  @NonNull
  public final TextView collapsedAnchorList;

  @NonNull
  public final ToggleButton expanderToggle;

  private NoteAnchorGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addAnchorsButton, @NonNull RecyclerView anchors,
      @NonNull ConstraintLayout anchorsGroup, @NonNull TextView anchorsTitle,
      @NonNull TextView collapsedAnchorList, @NonNull ToggleButton expanderToggle) {
    this.rootView = rootView;
    this.addAnchorsButton = addAnchorsButton;
    this.anchors = anchors;
    this.anchorsGroup = anchorsGroup;
    this.anchorsTitle = anchorsTitle;
    this.collapsedAnchorList = collapsedAnchorList;
    this.expanderToggle = expanderToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteAnchorGroupBinding bind(@NonNull View rootView) {

    // id holds the id just tried, so after a break the message names that view; e.g. with the add
    // button and anchors list present but anchors_title absent, the exception cites anchors_title.
    int id;
    missingId: {
      id = R.id.add_anchors_button;
      TextView addAnchorsButton = rootView.findViewById(id);
      if (addAnchorsButton == null) {
        break missingId;
      }

      id = R.id.anchors;
      RecyclerView anchors = rootView.findViewById(id);
      if (anchors == null) {
        break missingId;
      }

      // anchorsGroup is the root itself, not a child lookup, so it needs no null check and has no
      // id to report; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout anchorsGroup = (ConstraintLayout) rootView;

      id = R.id.anchors_title;
      TextView anchorsTitle = rootView.findViewById(id);
      if (anchorsTitle == null) {
        break missingId;
      }

      id = R.id.collapsed_anchor_list;
      TextView collapsedAnchorList = rootView.findViewById(id);
      if (collapsedAnchorList == null) {
        break missingId;
      }

      id = R.id.expander_toggle;
      ToggleButton expanderToggle = rootView.findViewById(id);
      if (expanderToggle == null) {
        break missingId;
      }

      return new NoteAnchorGroupBinding((ConstraintLayout) rootView, addAnchorsButton, anchors,
          anchorsGroup, anchorsTitle, collapsedAnchorList, expanderToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
