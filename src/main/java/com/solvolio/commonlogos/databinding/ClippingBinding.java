/*
 * Gives typed access to a clipping layout with a CardView root. The root holds three rich-text
 * views, three plain text views and a divider. inflate expands R.layout.clipping and passes the
 * result to bind. bind looks up each child by id in a fixed order and either builds the binding or
 * throws, naming the first id it could not find.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

public final class ClippingBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Refers to the same CardView object as rootView, because bind assigns both from the one root.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LogosRichTextView clippingContent;

  @NonNull
  public final TextView clippingCreatedDate;

  @NonNull
  public final TextView clippingResourceTitle;

  @NonNull
  public final TextView clippingTag;

  @NonNull
  public final LogosRichTextView clippingTitle;

  @NonNull
  public final View contentDivider;

  @NonNull
  public final LogosRichTextView notesContent;

  private ClippingBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull LogosRichTextView clippingContent, @NonNull TextView clippingCreatedDate,
      @NonNull TextView clippingResourceTitle, @NonNull TextView clippingTag,
      @NonNull LogosRichTextView clippingTitle, @NonNull View contentDivider,
      @NonNull LogosRichTextView notesContent) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clippingContent = clippingContent;
    this.clippingCreatedDate = clippingCreatedDate;
    this.clippingResourceTitle = clippingResourceTitle;
    this.clippingTag = clippingTag;
    this.clippingTitle = clippingTitle;
    this.contentDivider = contentDivider;
    this.notesContent = notesContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ClippingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.clipping, parent, false);
    // With attachToParent true, parent must not be null. The view is added by hand because inflate
    // was told not to attach it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClippingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The root is cast before any lookup. A layout whose top view is not a CardView therefore
      // fails with a ClassCastException, not with a missing-id error.
      CardView cardView = (CardView) rootView;

      // Lookups run in a fixed order. For example, if clipping_tag and notes_content were both
      // absent, the break at clipping_tag exits first and only that name appears in the exception.
      id = R.id.clipping_content;
      LogosRichTextView clippingContent = rootView.findViewById(id);
      if (clippingContent == null) {
        break missingId;
      }

      id = R.id.clipping_created_date;
      TextView clippingCreatedDate = rootView.findViewById(id);
      if (clippingCreatedDate == null) {
        break missingId;
      }

      id = R.id.clipping_resource_title;
      TextView clippingResourceTitle = rootView.findViewById(id);
      if (clippingResourceTitle == null) {
        break missingId;
      }

      id = R.id.clipping_tag;
      TextView clippingTag = rootView.findViewById(id);
      if (clippingTag == null) {
        break missingId;
      }

      id = R.id.clipping_title;
      LogosRichTextView clippingTitle = rootView.findViewById(id);
      if (clippingTitle == null) {
        break missingId;
      }

      id = R.id.content_divider;
      View contentDivider = rootView.findViewById(id);
      if (contentDivider == null) {
        break missingId;
      }

      id = R.id.notes_content;
      LogosRichTextView notesContent = rootView.findViewById(id);
      if (notesContent == null) {
        break missingId;
      }

      // Reaching this line means all seven lookups succeeded, so none of the constructor's
      // non-null arguments can be null.
      return new ClippingBinding((CardView) rootView, cardView, clippingContent,
          clippingCreatedDate, clippingResourceTitle, clippingTag, clippingTitle, contentDivider,
          notesContent);
    }
    // getResourceName turns the integer left in id into its package:type/name form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
