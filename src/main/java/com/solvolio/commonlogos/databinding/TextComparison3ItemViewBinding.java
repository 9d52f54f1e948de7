package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

/**
 * Binding for text_comparison_3_item_view, holding its ConstraintLayout root and the two child
 * views looked up by ID.
 */
public final class TextComparison3ItemViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LogosRichTextView content;

  @NonNull
  public final TextView title;

  /**
   * Private so that instances come only from inflate or bind, which have already checked that
   * every field is non-null.
   */
  private TextComparison3ItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LogosRichTextView content, @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates an instance of {@link ConstraintLayout} along with its grand children from the
   * <code>res/layout/text_comparison_3_item_view.xml</code> resource. The <code>viewGroup</code>
   * specifies the parent view in which the result is going to be placed. If
   * <code>attachToParent</code> is <code>true</code>, the inflation result is attached to
   * <code>viewGroup</code>. If <code>attachToParent</code> is <code>false</code>, it is not
   * attached. Finally, the {@link TextComparison3ItemViewBinding} object representing the
   * inflation result is bound to these views for a {@link ViewBinding} use.
   *
   * @param inflater the method-invocation view inflater
   * @param viewGroup the parent of the inflation result
   * @param attachToParent a flag indicating whether to attach the inflation result to
   *          <code>viewGroup</code>
   * @return the {@link TextComparison3ItemViewBinding} object bound to the inflation result
   */
  @NonNull
  public static TextComparison3ItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup viewGroup, boolean attachToParent) {
    // Inflates without attaching, but still passes the parent so its layout params are applied.
    // Attaching happens on the next line, if asked.
    View inflateResult = inflater.inflate(R.layout.text_comparison_3_item_view, viewGroup, false);
    // If attachToParent is true, viewGroup must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) viewGroup.addView(inflateResult);
    return TextComparison3ItemViewBinding.bind(inflateResult);
  }

  /**
   * This method binds view IDs to an already inflated view hierarchy.
   *
   * @param rootView the inflated view hierarchy
   * @return the {@link TextComparison3ItemViewBinding}-bound current view hierarchy
   */
  @NonNull
  public static TextComparison3ItemViewBinding bind(@NonNull View rootView) {
    // Holds the ID most recently looked up. When a lookup fails, the error below names exactly
    // that ID.
    int id;
    // Views are checked in order, and the first one missing breaks out of this block. Later IDs
    // are never looked up.
    missingId: {
      id = R.id.content;
      LogosRichTextView content = rootView.findViewById(id);
      if (content == null) break missingId;

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) break missingId;

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new TextComparison3ItemViewBinding((ConstraintLayout) rootView, content, title);
    }
    // Turns the numeric ID into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
