/*
 * Binds the library selection bottom bar, a LinearLayout root holding a kebab menu icon and a text
 * view. FragmentLibraryBinding calls bind on its included include_select_bottom_bar view. bind
 * throws naming whichever of kebab_menu or text is missing first.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class FragmentLibrarySelectBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView kebabMenu;

  @NonNull
  public final LinearLayout selectBottomBar;

  @NonNull
  public final TextView text;

  private FragmentLibrarySelectBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView kebabMenu, @NonNull LinearLayout selectBottomBar,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.kebabMenu = kebabMenu;
    this.selectBottomBar = selectBottomBar;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibrarySelectBottomBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.kebab_menu;
      ImageView kebabMenu = rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // selectBottomBar is the root itself, cast without a null check. A root that is not a
      // LinearLayout throws ClassCastException here, before text is looked up.
      LinearLayout selectBottomBar = (LinearLayout) rootView;

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new FragmentLibrarySelectBottomBarBinding((LinearLayout) rootView, kebabMenu,
          selectBottomBar, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
