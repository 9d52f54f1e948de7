/*
 * Gives typed, non-null access to the views of the library_item layout: a checkbox, cover, title
 * and description texts, icons, a circular download progress bar and two reading-progress
 * indicators. inflate builds the tree from the layout resource and hands it to bind, which can
 * also take a tree inflated elsewhere. bind finds each child by ID under the root and only then
 * calls the private constructor. A binding therefore exists only when every required view was
 * found; otherwise a NullPointerException names the first missing ID.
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

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.ReadingProgressIndicator;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public final class LibraryItemBinding implements ViewBinding {
  /**
   * Also exposed as libraryInfoRow, because bind reuses the root as the row instead of looking
   * that ID up.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field holds a view that bind found under the root by ID, set once and never
   * reassigned.
   */
  @NonNull
  public final CheckBox itemCheckbox;

  @NonNull
  public final ImageView libraryInfoAudio;

  @NonNull
  public final CoverImageView libraryInfoCover;

  @NonNull
  public final TextView libraryInfoDescription;

  @NonNull
  public final ImageView libraryInfoDownload;

  @NonNull
  public final CircularProgressBar libraryInfoDownloadProgress;

  @NonNull
  public final ConstraintLayout libraryInfoRow;

  @NonNull
  public final TextView libraryInfoTitle;

  @NonNull
  public final ImageView libraryItemKebabMenu;

  @NonNull
  public final ReadingProgressIndicator readingProgressIndicatorCircle;

  @NonNull
  public final ReadingProgressIndicator readingProgressIndicatorSmall;

  @NonNull
  public final TextView startReadingPlan;

  private LibraryItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox itemCheckbox,
      @NonNull ImageView libraryInfoAudio, @NonNull CoverImageView libraryInfoCover,
      @NonNull TextView libraryInfoDescription, @NonNull ImageView libraryInfoDownload,
      @NonNull CircularProgressBar libraryInfoDownloadProgress,
      @NonNull ConstraintLayout libraryInfoRow, @NonNull TextView libraryInfoTitle,
      @NonNull ImageView libraryItemKebabMenu,
      @NonNull ReadingProgressIndicator readingProgressIndicatorCircle,
      @NonNull ReadingProgressIndicator readingProgressIndicatorSmall,
      @NonNull TextView startReadingPlan) {
    this.rootView = rootView;
    this.itemCheckbox = itemCheckbox;
    this.libraryInfoAudio = libraryInfoAudio;
    this.libraryInfoCover = libraryInfoCover;
    this.libraryInfoDescription = libraryInfoDescription;
    this.libraryInfoDownload = libraryInfoDownload;
    this.libraryInfoDownloadProgress = libraryInfoDownloadProgress;
    this.libraryInfoRow = libraryInfoRow;
    this.libraryInfoTitle = libraryInfoTitle;
    this.libraryItemKebabMenu = libraryItemKebabMenu;
    this.readingProgressIndicatorCircle = readingProgressIndicatorCircle;
    this.readingProgressIndicatorSmall = readingProgressIndicatorSmall;
    this.startReadingPlan = startReadingPlan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so that, when parent is non-null, the root still gets layout
   * parameters generated by parent; the root is then appended to parent only if attachToParent is
   * true.
   */
  @NonNull
  public static LibraryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block past the return, with id still holding the ID that
    // failed, which the code after the block turns into the error.
    missingId: {
      id = R.id.item_checkbox;
      // findViewById returns null when nothing under the root has this ID; a view of another type
      // under it makes this typed assignment throw ClassCastException instead.
      CheckBox itemCheckbox = rootView.findViewById(id);
      if (itemCheckbox == null) {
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

      id = R.id.library_info_download;
      ImageView libraryInfoDownload = rootView.findViewById(id);
      if (libraryInfoDownload == null) {
        break missingId;
      }

      id = R.id.library_info_download_progress;
      CircularProgressBar libraryInfoDownloadProgress = rootView.findViewById(id);
      if (libraryInfoDownloadProgress == null) {
        break missingId;
      }

      // No lookup here: the root is the row, so a root that is not a ConstraintLayout throws
      // ClassCastException at this cast, after the six lookups above have passed.
      ConstraintLayout libraryInfoRow = (ConstraintLayout) rootView;

      id = R.id.library_info_title;
      TextView libraryInfoTitle = rootView.findViewById(id);
      if (libraryInfoTitle == null) {
        break missingId;
      }

      id = R.id.library_item_kebab_menu;
      ImageView libraryItemKebabMenu = rootView.findViewById(id);
      if (libraryItemKebabMenu == null) {
        break missingId;
      }

      id = R.id.reading_progress_indicator_circle;
      ReadingProgressIndicator readingProgressIndicatorCircle = rootView.findViewById(id);
      if (readingProgressIndicatorCircle == null) {
        break missingId;
      }

      id = R.id.reading_progress_indicator_small;
      ReadingProgressIndicator readingProgressIndicatorSmall = rootView.findViewById(id);
      if (readingProgressIndicatorSmall == null) {
        break missingId;
      }

      id = R.id.start_reading_plan;
      TextView startReadingPlan = rootView.findViewById(id);
      if (startReadingPlan == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded; the root and libraryInfoRow are passed as
      // the same object.
      return new LibraryItemBinding((ConstraintLayout) rootView, itemCheckbox, libraryInfoAudio,
          libraryInfoCover, libraryInfoDescription, libraryInfoDownload, libraryInfoDownloadProgress,
          libraryInfoRow, libraryInfoTitle, libraryItemKebabMenu, readingProgressIndicatorCircle,
          readingProgressIndicatorSmall, startReadingPlan);
    }
    // getResourceName gives the full package:type/entry name, so if only start_reading_plan is
    // missing the message ends in id/start_reading_plan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
