/*
 * Gives typed, non-null access to the views of the library_item_kebab_menu layout: seven Group
 * helpers, seven icon and text pairs named for the same entries, a title, description, cover and
 * audio icon, and a separator. Either inflate overload builds the tree from the layout resource
 * and passes it to bind, which can also take a tree inflated elsewhere. bind looks up all
 * twenty-six children by ID under the root in a fixed order and stops at the first one that is
 * absent. Only when every lookup succeeds does the private constructor run, so a binding never
 * holds a null view field.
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

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

public final class LibraryItemKebabMenuBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ScrollView, so the layout's top element must be a
   * ScrollView or a subclass of it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * ConstraintLayout Group helpers: a visibility set on a Group is applied to each view it
   * references, so a caller can show or hide several views with one call on the group instead of
   * one call per view.
   */
  @NonNull
  public final Group aboutGroup;

  @NonNull
  public final Group downloadGroup;

  /**
   * Each of the seven entries (about, download, read later, remove, reset reading progress,
   * search, start plan) has an ImageView icon, a TextView label and one of the Group fields.
   */
  @NonNull
  public final ImageView libraryInfoAboutIcon;

  @NonNull
  public final TextView libraryInfoAboutText;

  /**
   * libraryInfoAudio, libraryInfoCover, libraryInfoDescription and libraryInfoTitle share names
   * and R.id constants with LibraryItemBinding; since each bind searches only its own root, the
   * same ID resolves to a separate view in each layout.
   */
  @NonNull
  public final ImageView libraryInfoAudio;

  @NonNull
  public final CoverImageView libraryInfoCover;

  @NonNull
  public final TextView libraryInfoDescription;

  @NonNull
  public final ImageView libraryInfoDownloadIcon;

  @NonNull
  public final TextView libraryInfoDownloadText;

  @NonNull
  public final ImageView libraryInfoReadLaterIcon;

  @NonNull
  public final TextView libraryInfoReadLaterText;

  @NonNull
  public final ImageView libraryInfoRemoveIcon;

  @NonNull
  public final TextView libraryInfoRemoveText;

  @NonNull
  public final ImageView libraryInfoResetReadingProgressIcon;

  @NonNull
  public final TextView libraryInfoResetReadingProgressText;

  @NonNull
  public final ImageView libraryInfoSearchIcon;

  @NonNull
  public final TextView libraryInfoSearchText;

  @NonNull
  public final ImageView libraryInfoStartPlanIcon;

  @NonNull
  public final TextView libraryInfoStartPlanText;

  @NonNull
  public final TextView libraryInfoTitle;

  @NonNull
  public final Group readLaterGroup;

  @NonNull
  public final Group removeGroup;

  @NonNull
  public final Group resetReadingProgressGroup;

  @NonNull
  public final Group searchGroup;

  /**
   * Typed only as View, so bind accepts whatever view class carries this ID without a
   * ClassCastException.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final Group startPlanGroup;

  /**
   * Called only from bind once all twenty-six children are non-null; it stores the references as
   * given.
   */
  private LibraryItemKebabMenuBinding(@NonNull ScrollView rootView, @NonNull Group aboutGroup,
      @NonNull Group downloadGroup, @NonNull ImageView libraryInfoAboutIcon,
      @NonNull TextView libraryInfoAboutText, @NonNull ImageView libraryInfoAudio,
      @NonNull CoverImageView libraryInfoCover, @NonNull TextView libraryInfoDescription,
      @NonNull ImageView libraryInfoDownloadIcon, @NonNull TextView libraryInfoDownloadText,
      @NonNull ImageView libraryInfoReadLaterIcon, @NonNull TextView libraryInfoReadLaterText,
      @NonNull ImageView libraryInfoRemoveIcon, @NonNull TextView libraryInfoRemoveText,
      @NonNull ImageView libraryInfoResetReadingProgressIcon,
      @NonNull TextView libraryInfoResetReadingProgressText,
      @NonNull ImageView libraryInfoSearchIcon, @NonNull TextView libraryInfoSearchText,
      @NonNull ImageView libraryInfoStartPlanIcon, @NonNull TextView libraryInfoStartPlanText,
      @NonNull TextView libraryInfoTitle, @NonNull Group readLaterGroup, @NonNull Group removeGroup,
      @NonNull Group resetReadingProgressGroup, @NonNull Group searchGroup, @NonNull View separator,
      @NonNull Group startPlanGroup) {
    this.rootView = rootView;
    this.aboutGroup = aboutGroup;
    this.downloadGroup = downloadGroup;
    this.libraryInfoAboutIcon = libraryInfoAboutIcon;
    this.libraryInfoAboutText = libraryInfoAboutText;
    this.libraryInfoAudio = libraryInfoAudio;
    this.libraryInfoCover = libraryInfoCover;
    this.libraryInfoDescription = libraryInfoDescription;
    this.libraryInfoDownloadIcon = libraryInfoDownloadIcon;
    this.libraryInfoDownloadText = libraryInfoDownloadText;
    this.libraryInfoReadLaterIcon = libraryInfoReadLaterIcon;
    this.libraryInfoReadLaterText = libraryInfoReadLaterText;
    this.libraryInfoRemoveIcon = libraryInfoRemoveIcon;
    this.libraryInfoRemoveText = libraryInfoRemoveText;
    this.libraryInfoResetReadingProgressIcon = libraryInfoResetReadingProgressIcon;
    this.libraryInfoResetReadingProgressText = libraryInfoResetReadingProgressText;
    this.libraryInfoSearchIcon = libraryInfoSearchIcon;
    this.libraryInfoSearchText = libraryInfoSearchText;
    this.libraryInfoStartPlanIcon = libraryInfoStartPlanIcon;
    this.libraryInfoStartPlanText = libraryInfoStartPlanText;
    this.libraryInfoTitle = libraryInfoTitle;
    this.readLaterGroup = readLaterGroup;
    this.removeGroup = removeGroup;
    this.resetReadingProgressGroup = resetReadingProgressGroup;
    this.searchGroup = searchGroup;
    this.separator = separator;
    this.startPlanGroup = startPlanGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated with no parent to generate its layout
   * parameters and is left unattached for the caller to place.
   */
  @NonNull
  public static LibraryItemKebabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that a non-null parent can still supply layout parameters for
   * the root, then appends the root to parent only when attachToParent is true, and binds the
   * result.
   */
  @NonNull
  public static LibraryItemKebabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_item_kebab_menu, parent, false);
    if (attachToParent) {
      // addView with no index appends the root after any children parent already has.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryItemKebabMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this labeled block past the return; id keeps the value of the
    // lookup that failed and feeds the exception after the block.
    missingId: {
      // Checks run in the order written, so with both about_group and search_group missing the
      // message names about_group, the first one tried.
      id = R.id.about_group;
      // Group extends View, so it is found by findViewById like any other child; a view of a
      // different type under this ID fails the typed assignment with ClassCastException.
      Group aboutGroup = rootView.findViewById(id);
      if (aboutGroup == null) {
        break missingId;
      }

      id = R.id.download_group;
      Group downloadGroup = rootView.findViewById(id);
      if (downloadGroup == null) {
        break missingId;
      }

      id = R.id.library_info_about_icon;
      ImageView libraryInfoAboutIcon = rootView.findViewById(id);
      if (libraryInfoAboutIcon == null) {
        break missingId;
      }

      id = R.id.library_info_about_text;
      TextView libraryInfoAboutText = rootView.findViewById(id);
      if (libraryInfoAboutText == null) {
        break missingId;
      }

      id = R.id.library_info_audio;
      ImageView libraryInfoAudio = rootView.findViewById(id);
      if (libraryInfoAudio == null) {
        break missingId;
      }

      id = R.id.library_info_cover;
      CoverImageView libraryInfoCover = rootView.findViewById(id);
      if (libraryInfoCover == null) {
        break missingId;
      }

      id = R.id.library_info_description;
      TextView libraryInfoDescription = rootView.findViewById(id);
      if (libraryInfoDescription == null) {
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

      id = R.id.library_info_read_later_icon;
      ImageView libraryInfoReadLaterIcon = rootView.findViewById(id);
      if (libraryInfoReadLaterIcon == null) {
        break missingId;
      }

      id = R.id.library_info_read_later_text;
      TextView libraryInfoReadLaterText = rootView.findViewById(id);
      if (libraryInfoReadLaterText == null) {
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

      id = R.id.library_info_reset_reading_progress_icon;
      ImageView libraryInfoResetReadingProgressIcon = rootView.findViewById(id);
      if (libraryInfoResetReadingProgressIcon == null) {
        break missingId;
      }

      id = R.id.library_info_reset_reading_progress_text;
      TextView libraryInfoResetReadingProgressText = rootView.findViewById(id);
      if (libraryInfoResetReadingProgressText == null) {
        break missingId;
      }

      id = R.id.library_info_search_icon;
      ImageView libraryInfoSearchIcon = rootView.findViewById(id);
      if (libraryInfoSearchIcon == null) {
        break missingId;
      }

      id = R.id.library_info_search_text;
      TextView libraryInfoSearchText = rootView.findViewById(id);
      if (libraryInfoSearchText == null) {
        break missingId;
      }

      id = R.id.library_info_start_plan_icon;
      ImageView libraryInfoStartPlanIcon = rootView.findViewById(id);
      if (libraryInfoStartPlanIcon == null) {
        break missingId;
      }

      id = R.id.library_info_start_plan_text;
      TextView libraryInfoStartPlanText = rootView.findViewById(id);
      if (libraryInfoStartPlanText == null) {
        break missingId;
      }

      id = R.id.library_info_title;
      TextView libraryInfoTitle = rootView.findViewById(id);
      if (libraryInfoTitle == null) {
        break missingId;
      }

      id = R.id.read_later_group;
      Group readLaterGroup = rootView.findViewById(id);
      if (readLaterGroup == null) {
        break missingId;
      }

      id = R.id.remove_group;
      Group removeGroup = rootView.findViewById(id);
      if (removeGroup == null) {
        break missingId;
      }

      id = R.id.reset_reading_progress_group;
      Group resetReadingProgressGroup = rootView.findViewById(id);
      if (resetReadingProgressGroup == null) {
        break missingId;
      }

      id = R.id.search_group;
      Group searchGroup = rootView.findViewById(id);
      if (searchGroup == null) {
        break missingId;
      }

      // Unlike the other lookups, any View class satisfies this assignment, so only a missing
      // separator can break out here.
      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.start_plan_group;
      Group startPlanGroup = rootView.findViewById(id);
      if (startPlanGroup == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after all child lookups, so a layout with the
      // wrong root type fails with ClassCastException rather than the missing-view message.
      return new LibraryItemKebabMenuBinding((ScrollView) rootView, aboutGroup, downloadGroup,
          libraryInfoAboutIcon, libraryInfoAboutText, libraryInfoAudio, libraryInfoCover,
          libraryInfoDescription, libraryInfoDownloadIcon, libraryInfoDownloadText,
          libraryInfoReadLaterIcon, libraryInfoReadLaterText, libraryInfoRemoveIcon,
          libraryInfoRemoveText, libraryInfoResetReadingProgressIcon,
          libraryInfoResetReadingProgressText, libraryInfoSearchIcon, libraryInfoSearchText,
          libraryInfoStartPlanIcon, libraryInfoStartPlanText, libraryInfoTitle, readLaterGroup,
          removeGroup, resetReadingProgressGroup, searchGroup, separator, startPlanGroup);
    }
    // getResourceName turns the failed ID into its package:type/entry name, so a layout lacking
    // only the separator produces a message ending in id/separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
