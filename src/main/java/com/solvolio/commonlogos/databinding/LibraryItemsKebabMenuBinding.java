/*
 * Gives typed, non-null access to the views of the library_items_kebab_menu layout: four Group
 * helpers, each paired with an ImageView icon and a TextView label for download, read-later add,
 * read-later remove and remove. inflate builds the tree from the layout resource and passes it to
 * bind, which finds each of the twelve children by ID under the root before the private
 * constructor runs. If any lookup fails, no binding is created and a NullPointerException names
 * the first missing ID.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class LibraryItemsKebabMenuBinding implements ViewBinding {
  /**
   * bind casts the given view to ScrollView, so the layout's top element must be a ScrollView or a
   * subclass.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * A visibility set on a ConstraintLayout Group applies to each view it references, letting a
   * caller toggle several views through one field.
   */
  @NonNull
  public final Group downloadGroup;

  @NonNull
  public final ImageView libraryInfoDownloadIcon;

  @NonNull
  public final TextView libraryInfoDownloadText;

  /**
   * Read later appears as two separate entries here, add and remove, each with its own icon, label
   * and group.
   */
  @NonNull
  public final ImageView libraryInfoReadLaterAddIcon;

  @NonNull
  public final TextView libraryInfoReadLaterAddText;

  @NonNull
  public final ImageView libraryInfoReadLaterRemoveIcon;

  @NonNull
  public final TextView libraryInfoReadLaterRemoveText;

  @NonNull
  public final ImageView libraryInfoRemoveIcon;

  @NonNull
  public final TextView libraryInfoRemoveText;

  @NonNull
  public final Group readLaterAddGroup;

  @NonNull
  public final Group readLaterRemoveGroup;

  @NonNull
  public final Group removeGroup;

  private LibraryItemsKebabMenuBinding(@NonNull ScrollView rootView,
      @NonNull Group downloadGroup, @NonNull ImageView libraryInfoDownloadIcon,
      @NonNull TextView libraryInfoDownloadText, @NonNull ImageView libraryInfoReadLaterAddIcon,
      @NonNull TextView libraryInfoReadLaterAddText,
      @NonNull ImageView libraryInfoReadLaterRemoveIcon,
      @NonNull TextView libraryInfoReadLaterRemoveText, @NonNull ImageView libraryInfoRemoveIcon,
      @NonNull TextView libraryInfoRemoveText, @NonNull Group readLaterAddGroup,
      @NonNull Group readLaterRemoveGroup, @NonNull Group removeGroup) {
    this.rootView = rootView;
    this.downloadGroup = downloadGroup;
    this.libraryInfoDownloadIcon = libraryInfoDownloadIcon;
    this.libraryInfoDownloadText = libraryInfoDownloadText;
    this.libraryInfoReadLaterAddIcon = libraryInfoReadLaterAddIcon;
    this.libraryInfoReadLaterAddText = libraryInfoReadLaterAddText;
    this.libraryInfoReadLaterRemoveIcon = libraryInfoReadLaterRemoveIcon;
    this.libraryInfoReadLaterRemoveText = libraryInfoReadLaterRemoveText;
    this.libraryInfoRemoveIcon = libraryInfoRemoveIcon;
    this.libraryInfoRemoveText = libraryInfoRemoveText;
    this.readLaterAddGroup = readLaterAddGroup;
    this.readLaterRemoveGroup = readLaterRemoveGroup;
    this.removeGroup = removeGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so the root gets no parent-generated layout parameters
   * and is returned detached.
   */
  @NonNull
  public static LibraryItemsKebabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent while inflating lets a non-null parent generate the root's layout parameters;
   * attaching is done afterwards by addView, only when attachToParent is true.
   */
  @NonNull
  public static LibraryItemsKebabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_items_kebab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryItemsKebabMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks past the return with id holding the ID that was not found, which
    // the code after the block reports.
    missingId: {
      id = R.id.download_group;
      // findViewById yields null when no view under the root has this ID; a view of the wrong type
      // here makes the typed assignment throw ClassCastException.
      Group downloadGroup = rootView.findViewById(id);
      if (downloadGroup == null) {
        break missingId;
      }

      id = R.id.library_info_download_icon;
      ImageView libraryInfoDownloadIcon = rootView.findViewById(id);
      if (libraryInfoDownloadIcon == null) {
        break missingId;
      }

      id = R.id.library_info_download_text;
      TextView libraryInfoDownloadText = rootView.findViewById(id);
      if (libraryInfoDownloadText == null) {
        break missingId;
      }

      id = R.id.library_info_read_later_add_icon;
      ImageView libraryInfoReadLaterAddIcon = rootView.findViewById(id);
      if (libraryInfoReadLaterAddIcon == null) {
        break missingId;
      }

      id = R.id.library_info_read_later_add_text;
      TextView libraryInfoReadLaterAddText = rootView.findViewById(id);
      if (libraryInfoReadLaterAddText == null) {
        break missingId;
      }

      id = R.id.library_info_read_later_remove_icon;
      ImageView libraryInfoReadLaterRemoveIcon = rootView.findViewById(id);
      if (libraryInfoReadLaterRemoveIcon == null) {
        break missingId;
      }

      id = R.id.library_info_read_later_remove_text;
      TextView libraryInfoReadLaterRemoveText = rootView.findViewById(id);
      if (libraryInfoReadLaterRemoveText == null) {
        break missingId;
      }

      id = R.id.library_info_remove_icon;
      ImageView libraryInfoRemoveIcon = rootView.findViewById(id);
      if (libraryInfoRemoveIcon == null) {
        break missingId;
      }

      id = R.id.library_info_remove_text;
      TextView libraryInfoRemoveText = rootView.findViewById(id);
      if (libraryInfoRemoveText == null) {
        break missingId;
      }

      id = R.id.read_later_add_group;
      Group readLaterAddGroup = rootView.findViewById(id);
      if (readLaterAddGroup == null) {
        break missingId;
      }

      id = R.id.read_later_remove_group;
      Group readLaterRemoveGroup = rootView.findViewById(id);
      if (readLaterRemoveGroup == null) {
        break missingId;
      }

      id = R.id.remove_group;
      Group removeGroup = rootView.findViewById(id);
      if (removeGroup == null) {
        break missingId;
      }

      // All twelve lookups succeeded; the root cast comes last, so a wrong root type throws
      // ClassCastException instead of the missing-view message.
      return new LibraryItemsKebabMenuBinding((ScrollView) rootView, downloadGroup,
          libraryInfoDownloadIcon, libraryInfoDownloadText, libraryInfoReadLaterAddIcon,
          libraryInfoReadLaterAddText, libraryInfoReadLaterRemoveIcon, libraryInfoReadLaterRemoveText,
          libraryInfoRemoveIcon, libraryInfoRemoveText, readLaterAddGroup, readLaterRemoveGroup,
          removeGroup);
    }
    // getResourceName gives the package:type/entry form, so a layout without remove_group yields a
    // message ending in id/remove_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
