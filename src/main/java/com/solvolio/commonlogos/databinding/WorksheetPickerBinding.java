package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.solvolio.commonlogos.R;

/**
 * Binding for worksheet_picker. It holds a RelativeLayout root, a nested toolbar binding and a
 * ViewPager.
 */
public final class WorksheetPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WorkspaceToolbarBinding pickerToolbar;

  @NonNull
  public final ViewPager worksheetViewPager;

  private WorksheetPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull WorkspaceToolbarBinding pickerToolbar, @NonNull ViewPager worksheetViewPager) {
    this.rootView = rootView;
    this.pickerToolbar = pickerToolbar;
    this.worksheetViewPager = worksheetViewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates an instance of {@link RelativeLayout} along with its grand children from the
   * <code>res/layout/worksheet_picker.xml</code> resource. The <code>viewGroup</code> specifies the
   * parent view in which the result is going to be placed. If <code>attachToParent</code> is
   * <code>true</code>, the inflation result is attached to <code>viewGroup</code>. If
   * <code>attachToParent</code> is <code>false</code>, it is not attached. Finally, the
   * {@link WorksheetPickerBinding} object representing the inflation result is bound to these views
   * for a {@link ViewBinding} use.
   *
   * @param inflater the method-invocation view inflater
   * @param viewGroup the parent of the inflation result
   * @param attachToParent a flag indicating whether to attach the inflation result to
   *          <code>viewGroup</code>
   * @return the {@link WorksheetPickerBinding} object bound to the inflation result
   */
  @NonNull
  public static WorksheetPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup viewGroup, boolean attachToParent) {
    // Passes the parent only for layout params. Attaching is done by addView below, and only when
    // attachToParent is true.
    View inflateResult = inflater.inflate(R.layout.worksheet_picker, viewGroup, false);
    // A null viewGroup combined with attachToParent set to true throws a NullPointerException
    // here.
    if (attachToParent) viewGroup.addView(inflateResult);
    return WorksheetPickerBinding.bind(inflateResult);
  }

  /**
   * This method binds view IDs to an already inflated view hierarchy.
   *
   * @param rootView the inflated view hierarchy
   * @return the {@link WorksheetPickerBinding}-bound current view hierarchy
   */
  @NonNull
  public static WorksheetPickerBinding bind(@NonNull View rootView) {
    // Tracks the last ID looked up, so the exception names the first view that is missing.
    int id;
    missingId: {
      id = R.id.pickerToolbar;
      // The toolbar is an included layout, so it is found as a plain View and wrapped in its own
      // binding.
      @Nullable View viewPickerToolbar = rootView.findViewById(id);
      if (viewPickerToolbar == null) break missingId;
      // The nested bind throws on its own if the toolbar's children are missing, before the
      // ViewPager is checked.
      WorkspaceToolbarBinding pickerToolbar = WorkspaceToolbarBinding.bind(viewPickerToolbar);

      id = R.id.worksheetViewPager;
      ViewPager worksheetViewPager = rootView.findViewById(id);
      if (worksheetViewPager == null) break missingId;

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new WorksheetPickerBinding((RelativeLayout) rootView, pickerToolbar,
        worksheetViewPager);
    }
    // Converts the failing ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
