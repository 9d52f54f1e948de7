/*
 * Gives typed access to a terms screen built on a ConstraintLayout: two buttons, two custom-font
 * text views, a divider and a scroll view. inflate builds the tree from R.layout.china_agree_terms
 * and hands it to bind. bind finds each child by id and throws if any is absent, so every public
 * field of a returned instance is non-null. The fields are final and set only in the private
 * constructor.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.CustomFontTextView;

public final class ChinaAgreeTermsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button agree;

  @NonNull
  public final CustomFontTextView chinaTermsSummary;

  @NonNull
  public final Button disagree;

  @NonNull
  public final View divider;

  @NonNull
  public final CustomFontTextView header;

  @NonNull
  public final ScrollView termsScrollView;

  private ChinaAgreeTermsBinding(@NonNull ConstraintLayout rootView, @NonNull Button agree,
      @NonNull CustomFontTextView chinaTermsSummary, @NonNull Button disagree,
      @NonNull View divider, @NonNull CustomFontTextView header,
      @NonNull ScrollView termsScrollView) {
    this.rootView = rootView;
    this.agree = agree;
    this.chinaTermsSummary = chinaTermsSummary;
    this.disagree = disagree;
    this.divider = divider;
    this.header = header;
    this.termsScrollView = termsScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChinaAgreeTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater take layout parameters from the
    // parent without adding the view, so attaching is done by hand below.
    View root = inflater.inflate(R.layout.china_agree_terms, parent, false);
    // parent must be non-null whenever attachToParent is true, or parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChinaAgreeTermsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from any null check skips the return and falls through to the throw, with id still
    // holding the lookup that failed. If both agree and divider were missing, only agree is named,
    // because it is checked first.
    missingId: {
      id = R.id.agree;
      Button agree = rootView.findViewById(id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.china_terms_summary;
      CustomFontTextView chinaTermsSummary = rootView.findViewById(id);
      if (chinaTermsSummary == null) {
        break missingId;
      }

      id = R.id.disagree;
      Button disagree = rootView.findViewById(id);
      if (disagree == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header;
      CustomFontTextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.terms_scroll_view;
      ScrollView termsScrollView = rootView.findViewById(id);
      if (termsScrollView == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a ConstraintLayout; any other root type
      // fails here with a ClassCastException.
      return new ChinaAgreeTermsBinding((ConstraintLayout) rootView, agree, chinaTermsSummary,
          disagree, divider, header, termsScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
