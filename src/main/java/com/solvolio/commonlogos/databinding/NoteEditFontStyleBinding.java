/*
 * Wraps an inflated layout holding twenty-four views, four dividers among them, each typed as
 * View, ImageView, Button or TextView, in an object of public final fields. The constructor is
 * private, so the static bind method is the only way to build one. bind walks the IDs in a fixed
 * order, casting each result to its field's type, and breaks out at the first null to throw a
 * NullPointerException with that ID's resource name. Once every lookup succeeds, the root is cast
 * to ConstraintLayout and all references are passed to the constructor in parameter order.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

public final class NoteEditFontStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four divider fields are found without a cast, so their class is never checked.
   */
  @NonNull
  public final View fontSizeDivider;

  @NonNull
  public final ImageView notesClearFormatting;

  /**
   * Four fields are Buttons (background color, size, text color and typeface). bind casts these to
   * Button, so a layout that gives one of these IDs to a plain TextView or ImageView fails with
   * ClassCastException.
   */
  @NonNull
  public final Button notesEditBackgroundColor;

  @NonNull
  public final ImageView notesEditBackgroundColorArrow;

  @NonNull
  public final ImageView notesEditBackgroundColorBox;

  @NonNull
  public final ImageView notesEditBold;

  @NonNull
  public final ImageView notesEditItalic;

  @NonNull
  public final Button notesEditSize;

  @NonNull
  public final ImageView notesEditStrikeThrough;

  @NonNull
  public final ImageView notesEditSubscript;

  @NonNull
  public final ImageView notesEditSuperscript;

  @NonNull
  public final Button notesEditTextColor;

  @NonNull
  public final ImageView notesEditTextColorArrow;

  @NonNull
  public final ImageView notesEditTextColorBox;

  @NonNull
  public final Button notesEditTypeface;

  @NonNull
  public final ImageView notesEditUnderline;

  @NonNull
  public final ImageView notesFontMinus;

  @NonNull
  public final ImageView notesFontPlus;

  /**
   * notesFontSize and notesTypefaceName are cast to TextView. Because Button and EditText extend
   * TextView, those classes would also pass the cast.
   */
  @NonNull
  public final TextView notesFontSize;

  @NonNull
  public final ImageView notesTypefaceArrow;

  @NonNull
  public final TextView notesTypefaceName;

  @NonNull
  public final View sizeTextColorDivider;

  @NonNull
  public final View styleTypefaceDivider;

  @NonNull
  public final View textColorBackgroundDivider;

  /**
   * Stores references only. The null checks in bind run first, which is why every field can be
   * marked NonNull.
   */
  private NoteEditFontStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View fontSizeDivider, @NonNull ImageView notesClearFormatting,
      @NonNull Button notesEditBackgroundColor, @NonNull ImageView notesEditBackgroundColorArrow,
      @NonNull ImageView notesEditBackgroundColorBox, @NonNull ImageView notesEditBold,
      @NonNull ImageView notesEditItalic, @NonNull Button notesEditSize,
      @NonNull ImageView notesEditStrikeThrough, @NonNull ImageView notesEditSubscript,
      @NonNull ImageView notesEditSuperscript, @NonNull Button notesEditTextColor,
      @NonNull ImageView notesEditTextColorArrow, @NonNull ImageView notesEditTextColorBox,
      @NonNull Button notesEditTypeface, @NonNull ImageView notesEditUnderline,
      @NonNull ImageView notesFontMinus, @NonNull ImageView notesFontPlus,
      @NonNull TextView notesFontSize, @NonNull ImageView notesTypefaceArrow,
      @NonNull TextView notesTypefaceName, @NonNull View sizeTextColorDivider,
      @NonNull View styleTypefaceDivider, @NonNull View textColorBackgroundDivider) {
    this.rootView = rootView;
    this.fontSizeDivider = fontSizeDivider;
    this.notesClearFormatting = notesClearFormatting;
    this.notesEditBackgroundColor = notesEditBackgroundColor;
    this.notesEditBackgroundColorArrow = notesEditBackgroundColorArrow;
    this.notesEditBackgroundColorBox = notesEditBackgroundColorBox;
    this.notesEditBold = notesEditBold;
    this.notesEditItalic = notesEditItalic;
    this.notesEditSize = notesEditSize;
    this.notesEditStrikeThrough = notesEditStrikeThrough;
    this.notesEditSubscript = notesEditSubscript;
    this.notesEditSuperscript = notesEditSuperscript;
    this.notesEditTextColor = notesEditTextColor;
    this.notesEditTextColorArrow = notesEditTextColorArrow;
    this.notesEditTextColorBox = notesEditTextColorBox;
    this.notesEditTypeface = notesEditTypeface;
    this.notesEditUnderline = notesEditUnderline;
    this.notesFontMinus = notesFontMinus;
    this.notesFontPlus = notesFontPlus;
    this.notesFontSize = notesFontSize;
    this.notesTypefaceArrow = notesTypefaceArrow;
    this.notesTypefaceName = notesTypefaceName;
    this.sizeTextColorDivider = sizeTextColorDivider;
    this.styleTypefaceDivider = styleTypefaceDivider;
    this.textColorBackgroundDivider = textColorBackgroundDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditFontStyleBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing ID is reported.
    int id;
    // The block label and the String local after it share a name, but labels and variables live in
    // separate namespaces. A break jumps past the return straight to the throw.
    missingId: {
      id = R.id.fontSizeDivider;
      View fontSizeDivider = rootView.findViewById(id);
      if (fontSizeDivider == null) {
        break missingId;
      }

      id = R.id.notes_clear_formatting;
      ImageView notesClearFormatting = (ImageView) rootView.findViewById(id);
      if (notesClearFormatting == null) {
        break missingId;
      }

      id = R.id.notes_edit_background_color;
      Button notesEditBackgroundColor = (Button) rootView.findViewById(id);
      if (notesEditBackgroundColor == null) {
        break missingId;
      }

      id = R.id.notes_edit_background_color_arrow;
      ImageView notesEditBackgroundColorArrow = (ImageView) rootView.findViewById(id);
      if (notesEditBackgroundColorArrow == null) {
        break missingId;
      }

      id = R.id.notes_edit_background_color_box;
      ImageView notesEditBackgroundColorBox = (ImageView) rootView.findViewById(id);
      if (notesEditBackgroundColorBox == null) {
        break missingId;
      }

      id = R.id.notes_edit_bold;
      ImageView notesEditBold = (ImageView) rootView.findViewById(id);
      if (notesEditBold == null) {
        break missingId;
      }

      id = R.id.notes_edit_italic;
      ImageView notesEditItalic = (ImageView) rootView.findViewById(id);
      if (notesEditItalic == null) {
        break missingId;
      }

      // notes_edit_size must be a Button or subclass. It is a different ID from notes_font_size
      // further down, which only needs to be a TextView.
      id = R.id.notes_edit_size;
      Button notesEditSize = (Button) rootView.findViewById(id);
      if (notesEditSize == null) {
        break missingId;
      }

      id = R.id.notes_edit_strike_through;
      ImageView notesEditStrikeThrough = (ImageView) rootView.findViewById(id);
      if (notesEditStrikeThrough == null) {
        break missingId;
      }

      id = R.id.notes_edit_subscript;
      ImageView notesEditSubscript = (ImageView) rootView.findViewById(id);
      if (notesEditSubscript == null) {
        break missingId;
      }

      id = R.id.notes_edit_superscript;
      ImageView notesEditSuperscript = (ImageView) rootView.findViewById(id);
      if (notesEditSuperscript == null) {
        break missingId;
      }

      id = R.id.notes_edit_text_color;
      Button notesEditTextColor = (Button) rootView.findViewById(id);
      if (notesEditTextColor == null) {
        break missingId;
      }

      id = R.id.notes_edit_text_color_arrow;
      ImageView notesEditTextColorArrow = (ImageView) rootView.findViewById(id);
      if (notesEditTextColorArrow == null) {
        break missingId;
      }

      id = R.id.notes_edit_text_color_box;
      ImageView notesEditTextColorBox = (ImageView) rootView.findViewById(id);
      if (notesEditTextColorBox == null) {
        break missingId;
      }

      id = R.id.notes_edit_typeface;
      Button notesEditTypeface = (Button) rootView.findViewById(id);
      if (notesEditTypeface == null) {
        break missingId;
      }

      id = R.id.notes_edit_underline;
      ImageView notesEditUnderline = (ImageView) rootView.findViewById(id);
      if (notesEditUnderline == null) {
        break missingId;
      }

      id = R.id.notes_font_minus;
      ImageView notesFontMinus = (ImageView) rootView.findViewById(id);
      if (notesFontMinus == null) {
        break missingId;
      }

      id = R.id.notes_font_plus;
      ImageView notesFontPlus = (ImageView) rootView.findViewById(id);
      if (notesFontPlus == null) {
        break missingId;
      }

      id = R.id.notes_font_size;
      TextView notesFontSize = (TextView) rootView.findViewById(id);
      if (notesFontSize == null) {
        break missingId;
      }

      id = R.id.notes_typeface_arrow;
      ImageView notesTypefaceArrow = (ImageView) rootView.findViewById(id);
      if (notesTypefaceArrow == null) {
        break missingId;
      }

      id = R.id.notes_typeface_name;
      TextView notesTypefaceName = (TextView) rootView.findViewById(id);
      if (notesTypefaceName == null) {
        break missingId;
      }

      // The last three IDs use camelCase while most others use underscores. R.id names are
      // case-sensitive, so the layout must spell each one exactly this way.
      id = R.id.sizeTextColorDivider;
      View sizeTextColorDivider = rootView.findViewById(id);
      if (sizeTextColorDivider == null) {
        break missingId;
      }

      id = R.id.styleTypefaceDivider;
      View styleTypefaceDivider = rootView.findViewById(id);
      if (styleTypefaceDivider == null) {
        break missingId;
      }

      id = R.id.textColorBackgroundDivider;
      View textColorBackgroundDivider = rootView.findViewById(id);
      if (textColorBackgroundDivider == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Many share a type such as ImageView or
      // Button, so swapping two still compiles but wires a field to the wrong view. The root cast
      // fails with ClassCastException if the top view is not a ConstraintLayout.
      return new NoteEditFontStyleBinding((ConstraintLayout) rootView, fontSizeDivider,
          notesClearFormatting, notesEditBackgroundColor, notesEditBackgroundColorArrow,
          notesEditBackgroundColorBox, notesEditBold, notesEditItalic, notesEditSize,
          notesEditStrikeThrough, notesEditSubscript, notesEditSuperscript, notesEditTextColor,
          notesEditTextColorArrow, notesEditTextColorBox, notesEditTypeface, notesEditUnderline,
          notesFontMinus, notesFontPlus, notesFontSize, notesTypefaceArrow, notesTypefaceName,
          sizeTextColorDivider, styleTypefaceDivider, textColorBackgroundDivider);
    }
    // getResourceName turns the saved numeric id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
