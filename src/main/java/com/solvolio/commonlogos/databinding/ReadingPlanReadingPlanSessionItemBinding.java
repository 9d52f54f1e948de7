/*
 * Binds the five views of one reading_plan_reading_plan_session_item layout: a description, a due
 * date, a due icon, a checkbox and a right arrow. The inflate method builds the layout and then
 * calls bind. The bind method checks each id in order and throws with the name of the first
 * missing one. The private constructor stores the results.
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

public final class ReadingPlanReadingPlanSessionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final ImageView dueIcon;

  /**
   * The only interactive type among the fields; its checked state lives on the view itself, not in
   * this binding.
   */
  @NonNull
  public final CheckBox itemCheckbox;

  @NonNull
  public final ImageView rightArrow;

  private ReadingPlanReadingPlanSessionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull TextView dueDate, @NonNull ImageView dueIcon,
      @NonNull CheckBox itemCheckbox, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.description = description;
    this.dueDate = dueDate;
    this.dueIcon = dueIcon;
    this.itemCheckbox = itemCheckbox;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlanSessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below, so attachToParent true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.reading_plan_reading_plan_session_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlanSessionItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id first, so if due_icon is missing the block is left with id =
    // R.id.due_icon and item_checkbox and right_arrow are never searched.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = rootView.findViewById(id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.due_icon;
      ImageView dueIcon = rootView.findViewById(id);
      if (dueIcon == null) {
        break missingId;
      }

      id = R.id.item_checkbox;
      CheckBox itemCheckbox = rootView.findViewById(id);
      if (itemCheckbox == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      // Here the root is cast only after all five lookups pass, so a non-ConstraintLayout root
      // throws ClassCastException only when no id was missing.
      return new ReadingPlanReadingPlanSessionItemBinding((ConstraintLayout) rootView, description,
          dueDate, dueIcon, itemCheckbox, rightArrow);
    }
    // The resource name, such as com.solvolio.commonlogos:id/due_date, makes the exception message
    // name the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
