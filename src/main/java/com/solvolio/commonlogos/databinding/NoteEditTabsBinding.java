/*
 * Binds an outer layout holding a TabLayout, a TextView, a filler view and five included
 * sub-layouts, each wrapped in its own binding object. For each include, bind finds the view by ID
 * under the outer root and passes it to the matching nested bind. It stores the resulting binding
 * rather than the raw view. The root is kept as a plain View with no cast, and lookups stop at the
 * first missing ID with the same NullPointerException message.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.solvolio.commonlogos.R;

public final class NoteEditTabsBinding implements ViewBinding {
  /**
   * Typed as View, so this binding accepts a root of any class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final NoteEditAlignBulletBinding noteEditAlignBulletTab;

  /**
   * Same binding class as noteEditTextColorSelection. The two are separate instances, each bound
   * to its own included subtree.
   */
  @NonNull
  public final NoteEditColorSelectionBinding noteEditBackgroundColorSelection;

  @NonNull
  public final NoteEditFontStyleBinding noteEditFontStyleTab;

  @NonNull
  public final NoteEditImageTabBinding noteEditImageTab;

  @NonNull
  public final TabLayout noteEditTabs;

  @NonNull
  public final View noteEditTabsBodyFiller;

  @NonNull
  public final NoteEditColorSelectionBinding noteEditTextColorSelection;

  @NonNull
  public final NoteEditTypefaceSelectionBinding noteEditTypefaceSelection;

  private NoteEditTabsBinding(@NonNull View rootView, @NonNull TextView doneButton,
      @NonNull NoteEditAlignBulletBinding noteEditAlignBulletTab,
      @NonNull NoteEditColorSelectionBinding noteEditBackgroundColorSelection,
      @NonNull NoteEditFontStyleBinding noteEditFontStyleTab,
      @NonNull NoteEditImageTabBinding noteEditImageTab, @NonNull TabLayout noteEditTabs,
      @NonNull View noteEditTabsBodyFiller,
      @NonNull NoteEditColorSelectionBinding noteEditTextColorSelection,
      @NonNull NoteEditTypefaceSelectionBinding noteEditTypefaceSelection) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.noteEditAlignBulletTab = noteEditAlignBulletTab;
    this.noteEditBackgroundColorSelection = noteEditBackgroundColorSelection;
    this.noteEditFontStyleTab = noteEditFontStyleTab;
    this.noteEditImageTab = noteEditImageTab;
    this.noteEditTabs = noteEditTabs;
    this.noteEditTabsBodyFiller = noteEditTabsBodyFiller;
    this.noteEditTextColorSelection = noteEditTextColorSelection;
    this.noteEditTypefaceSelection = noteEditTypefaceSelection;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditTabsBinding bind(@NonNull View rootView) {
    // Looks up every required view and binds included layouts; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.done_button;
      TextView doneButton = (TextView) rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.note_edit_align_bullet_tab;
      View noteEditAlignBulletTab = rootView.findViewById(id);
      if (noteEditAlignBulletTab == null) {
        break missingId;
      }
      // The nested bind searches only under the included view. This way IDs that repeat inside
      // both color-selection includes, such as text_color_grid, resolve to the copy in the right
      // include.
      NoteEditAlignBulletBinding binding_noteEditAlignBulletTab = NoteEditAlignBulletBinding.bind(noteEditAlignBulletTab);

      id = R.id.note_edit_background_color_selection;
      View noteEditBackgroundColorSelection = rootView.findViewById(id);
      if (noteEditBackgroundColorSelection == null) {
        break missingId;
      }
      // The whole included view goes to NoteEditColorSelectionBinding.bind, which casts it to
      // ColorSelectionView. The include's top view must be that class, or a ClassCastException
      // results.
      NoteEditColorSelectionBinding binding_noteEditBackgroundColorSelection = NoteEditColorSelectionBinding.bind(noteEditBackgroundColorSelection);

      id = R.id.note_edit_font_style_tab;
      View noteEditFontStyleTab = rootView.findViewById(id);
      if (noteEditFontStyleTab == null) {
        break missingId;
      }
      // A view missing inside an include throws from the nested bind and names the inner ID rather
      // than the include's. For example, if notes_edit_bold is absent inside this tab, the message
      // names notes_edit_bold and the image tab lookup below never runs.
      NoteEditFontStyleBinding binding_noteEditFontStyleTab = NoteEditFontStyleBinding.bind(noteEditFontStyleTab);

      id = R.id.note_edit_image_tab;
      View noteEditImageTab = rootView.findViewById(id);
      if (noteEditImageTab == null) {
        break missingId;
      }
      NoteEditImageTabBinding binding_noteEditImageTab = NoteEditImageTabBinding.bind(noteEditImageTab);

      // The TabLayout and the filler are plain lookups, not includes, so no nested binding is made
      // for them.
      id = R.id.note_edit_tabs;
      TabLayout noteEditTabs = (TabLayout) rootView.findViewById(id);
      if (noteEditTabs == null) {
        break missingId;
      }

      id = R.id.note_edit_tabs_body_filler;
      View noteEditTabsBodyFiller = rootView.findViewById(id);
      if (noteEditTabsBodyFiller == null) {
        break missingId;
      }

      id = R.id.note_edit_text_color_selection;
      View noteEditTextColorSelection = rootView.findViewById(id);
      if (noteEditTextColorSelection == null) {
        break missingId;
      }
      NoteEditColorSelectionBinding binding_noteEditTextColorSelection = NoteEditColorSelectionBinding.bind(noteEditTextColorSelection);

      id = R.id.note_edit_typeface_selection;
      View noteEditTypefaceSelection = rootView.findViewById(id);
      if (noteEditTypefaceSelection == null) {
        break missingId;
      }
      NoteEditTypefaceSelectionBinding binding_noteEditTypefaceSelection = NoteEditTypefaceSelectionBinding.bind(noteEditTypefaceSelection);

      // Included sections are passed as binding objects, not views, so callers reach inner
      // controls through them, as in noteEditFontStyleTab.notesEditBold.
      return new NoteEditTabsBinding(rootView, doneButton, binding_noteEditAlignBulletTab,
          binding_noteEditBackgroundColorSelection, binding_noteEditFontStyleTab,
          binding_noteEditImageTab, noteEditTabs, noteEditTabsBodyFiller,
          binding_noteEditTextColorSelection, binding_noteEditTypefaceSelection);
    }
    // Reached only after a break, with id holding the outer ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
