/*
 * Binds the homepage_add_cards layout: a LinearLayout root holding two RecyclerViews, four
 * TextViews and a plain View. A one-argument inflate forwards to the three-argument form with no
 * parent, and that form inflates the layout and calls bind. bind takes the root itself as addCards
 * and then resolves seven children by id in a fixed order. If any child is absent, bind throws a
 * NullPointerException naming the first id that did not resolve.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class HomepageAddCardsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, since bind assigns both from the bound root.
   */
  @NonNull
  public final LinearLayout addCards;

  @NonNull
  public final RecyclerView addableList;

  @NonNull
  public final RecyclerView addableListBottom;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final TextView emptyMessageBottom;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView listTitleBottom;

  @NonNull
  public final View separator;

  private HomepageAddCardsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout addCards,
      @NonNull RecyclerView addableList, @NonNull RecyclerView addableListBottom,
      @NonNull TextView emptyMessage, @NonNull TextView emptyMessageBottom,
      @NonNull TextView listTitle, @NonNull TextView listTitleBottom, @NonNull View separator) {
    this.rootView = rootView;
    this.addCards = addCards;
    this.addableList = addableList;
    this.addableListBottom = addableListBottom;
    this.emptyMessage = emptyMessage;
    this.emptyMessageBottom = emptyMessageBottom;
    this.listTitle = listTitle;
    this.listTitleBottom = listTitleBottom;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageAddCardsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no LayoutParams from a parent, and the
    // null-parent addView path is never taken.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageAddCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then attached by addView only on request. That call
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.homepage_add_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageAddCardsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      // This is the root itself rather than a lookup, so no id is set and it cannot trigger the
      // null check. If the root is not a LinearLayout, the cast throws ClassCastException before
      // any lookup runs.
      LinearLayout addCards = (LinearLayout) rootView;

      // id is set before each lookup and left in place by a break. For example, if empty_message
      // is absent, both RecyclerViews are found first and R.id.empty_message is the name thrown
      // below.
      id = R.id.addable_list;
      RecyclerView addableList = rootView.findViewById(id);
      if (addableList == null) {
        break missingId;
      }

      id = R.id.addable_list_bottom;
      RecyclerView addableListBottom = rootView.findViewById(id);
      if (addableListBottom == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = rootView.findViewById(id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.empty_message_bottom;
      TextView emptyMessageBottom = rootView.findViewById(id);
      if (emptyMessageBottom == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = rootView.findViewById(id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.list_title_bottom;
      TextView listTitleBottom = rootView.findViewById(id);
      if (listTitleBottom == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed, and the root is passed twice: as rootView and
      // as addCards.
      return new HomepageAddCardsBinding((LinearLayout) rootView, addCards, addableList,
          addableListBottom, emptyMessage, emptyMessageBottom, listTitle, listTitleBottom,
          separator);
    }
    // Reached only by a break, and resolves the failing id to its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
