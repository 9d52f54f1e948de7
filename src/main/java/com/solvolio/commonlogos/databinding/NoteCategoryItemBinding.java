/*
 * Binds a category or notebook row, a ConstraintLayout root with two icons, title and subtitle
 * text, a checkbox, a divider and a padding view. inflate builds the row from note_category_item
 * and passes it to bind. bind looks up the seven children by id in a fixed order; each lookup sets
 * id first, so a null result breaks out of the labeled block and the exception names exactly that
 * view. Only a row with every child present yields a binding.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class NoteCategoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  @NonNull
  public final TextView categorySubtitle;

  @NonNull
  public final TextView categoryTitle;

  /**
   * Typed as plain View, so any view class carrying the divider id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final CheckBox notebookItemCheckbox;

  /**
   * Also a plain View; any view type carrying the padding id satisfies bind.
   */
  @NonNull
  public final View padding;

  private NoteCategoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView categoryIcon, @NonNull TextView categorySubtitle,
      @NonNull TextView categoryTitle, @NonNull View divider, @NonNull ImageView itemIcon,
      @NonNull CheckBox notebookItemCheckbox, @NonNull View padding) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.categorySubtitle = categorySubtitle;
    this.categoryTitle = categoryTitle;
    this.divider = divider;
    this.itemIcon = itemIcon;
    this.notebookItemCheckbox = notebookItemCheckbox;
    this.padding = padding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added via addView when attachToParent is true; that path requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.note_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteCategoryItemBinding bind(@NonNull View rootView) {

    // E.g. a row with icons, titles and divider but no item_icon leaves id at R.id.item_icon, so
    // the thrown message names item_icon and the checkbox and padding lookups never run.
    int id;
    missingId: {
      id = R.id.category_icon;
      ImageView categoryIcon = rootView.findViewById(id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.category_subtitle;
      TextView categorySubtitle = rootView.findViewById(id);
      if (categorySubtitle == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = rootView.findViewById(id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.notebook_item_checkbox;
      CheckBox notebookItemCheckbox = rootView.findViewById(id);
      if (notebookItemCheckbox == null) {
        break missingId;
      }

      id = R.id.padding;
      View padding = rootView.findViewById(id);
      if (padding == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout throws
      // ClassCastException after all seven children were found.
      return new NoteCategoryItemBinding((ConstraintLayout) rootView, categoryIcon, categorySubtitle,
          categoryTitle, divider, itemIcon, notebookItemCheckbox, padding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
