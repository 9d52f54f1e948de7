/*
 * Binds the passage list layout: a ConstraintLayout root with an invalid-text message, an
 * ExpandableListView and a progress bar. It also holds two nested layouts, a workspace toolbar and
 * the bottom selection toolbar, each wrapped in its own binding. inflate builds the view from
 * passage_list_document, and bind resolves children in order, handing the nested ones to
 * WorkspaceToolbarBinding.bind and PassageListBottomToolbarBinding.bind. A missing view in this
 * layout ends in NullPointerException.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class PassageListDocumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView invalidText;

  /**
   * Same object as rootView; bind takes it from the root by cast.
   */
  @NonNull
  public final ConstraintLayout passageListContainer;

  @NonNull
  public final ExpandableListView passageListRecycler;

  @NonNull
  public final WorkspaceToolbarBinding passageListToolbar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Nested binding whose own selectionOptions field is the view found under id selection_options
   * in this layout.
   */
  @NonNull
  public final PassageListBottomToolbarBinding selectionOptions;

  private PassageListDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView invalidText, @NonNull ConstraintLayout passageListContainer,
      @NonNull ExpandableListView passageListRecycler,
      @NonNull WorkspaceToolbarBinding passageListToolbar, @NonNull ProgressBar progressBar,
      @NonNull PassageListBottomToolbarBinding selectionOptions) {
    this.rootView = rootView;
    this.invalidText = invalidText;
    this.passageListContainer = passageListContainer;
    this.passageListRecycler = passageListRecycler;
    this.passageListToolbar = passageListToolbar;
    this.progressBar = progressBar;
    this.selectionOptions = selectionOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassageListDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.passage_list_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassageListDocumentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.invalid_text;
      TextView invalidText = rootView.findViewById(id);
      if (invalidText == null) {
        break missingId;
      }

      ConstraintLayout passageListContainer = (ConstraintLayout) rootView;

      id = R.id.passage_list_recycler;
      ExpandableListView passageListRecycler = rootView.findViewById(id);
      if (passageListRecycler == null) {
        break missingId;
      }

      id = R.id.passage_list_toolbar;
      View passageListToolbar = rootView.findViewById(id);
      if (passageListToolbar == null) {
        break missingId;
      }
      // Hands the toolbar view to WorkspaceToolbarBinding.bind; any exception from that call
      // propagates from here rather than through the break below.
      WorkspaceToolbarBinding binding_passageListToolbar = WorkspaceToolbarBinding.bind(passageListToolbar);

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.selection_options;
      View selectionOptions = rootView.findViewById(id);
      if (selectionOptions == null) {
        break missingId;
      }
      // PassageListBottomToolbarBinding.bind searches only under this nested view, so divider,
      // multi_select_options and number_selected must sit inside selection_options, not merely
      // elsewhere in the layout.
      PassageListBottomToolbarBinding binding_selectionOptions = PassageListBottomToolbarBinding.bind(selectionOptions);

      return new PassageListDocumentBinding((ConstraintLayout) rootView, invalidText,
          passageListContainer, passageListRecycler, binding_passageListToolbar, progressBar,
          binding_selectionOptions);
    }
    // id still holds the lookup that failed in this method; for example, a layout missing only the
    // progress bar reports progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
