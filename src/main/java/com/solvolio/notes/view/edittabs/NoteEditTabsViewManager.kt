/*
 * Drives the formatting toolbar under a rich-text note editor: it binds the tab strip and its
 * panels, forwards every control tap to the presenter, and mirrors the editor's current style back
 * onto those controls. Each layout change clones the ConstraintLayout into a ConstraintSet, edits
 * constraints or visibility, and applies it, usually inside a delayed transition so the change
 * animates. Panel heights come from the last keyboard height reported by a
 * KeyboardVisibilityProvider, so the toolbar and its panels fill the space the keyboard took.
 * initialise must run once before start. start and stop are guarded by a flag, so repeated calls
 * do nothing, and stop removes what start attached and hides every panel.
 */
package com.solvolio.notes.view.edittabs

import android.animation.LayoutTransition
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionManager
import com.google.android.material.tabs.TabLayout
import com.solvolio.architecture.keyboard.KeyboardVisibilityProvider
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.NoteBinding
import com.solvolio.commonlogos.databinding.NoteEditTabsBinding
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.FontManager
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.LogosEditorDisplay
import com.solvolio.digitallibrary.SinaiEditorStyleSpecification
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.model.getAndroidFontNameForSinaiFont
import com.solvolio.notes.view.NoteScrollPositionHelper
import com.solvolio.notes.viewpresenter.NotePresenter
import com.solvolio.utility.android.ViewUtility

/**
 * Holds no formatting state of its own. The editor display is the source of truth for style, and
 * the presenter carries out every action, while this class only moves views and recolours buttons.
 */
class NoteEditTabsViewManager(
        val activity: FragmentActivity,
        private val editNoteBinding: NoteBinding,
        val richTextBodyField: LogosRichTextView,
        val presenter: NotePresenter,
        val noteScrollPositionHelper: NoteScrollPositionHelper) {

    private lateinit var editNoteView: ViewGroup
    private lateinit var noteScrollView: NestedScrollView

    private lateinit var boldButton: ImageView
    private lateinit var italicButton: ImageView
    private lateinit var underlineButton: ImageView
    private lateinit var strikeThroughButton: ImageView

    private lateinit var superscriptButton: ImageView
    private lateinit var subscriptButton: ImageView
    private lateinit var clearFormattingButton: ImageView

    private lateinit var alignLeftButton: ImageView
    private lateinit var alignCenterButton: ImageView
    private lateinit var alignRightButton: ImageView
    private lateinit var indentIncreaseButton: ImageView
    private lateinit var indentDecreaseButton: ImageView
    private lateinit var bulletsButton: ImageView
    private lateinit var orderedListButton: ImageView
    private lateinit var fontSizeText: TextView
    private lateinit var fontDecreaseButton: ImageView
    private lateinit var fontIncreaseButton: ImageView
    private lateinit var textColorBoxImage: ImageView
    private lateinit var backgroundColorBoxImage: ImageView

    private lateinit var noteEditTabs: TabLayout
    private lateinit var noteEditTabsBodyFiller: View

    private lateinit var doneButton: TextView

    private lateinit var typefaceSelectionView: TypefaceSelectionView
    private lateinit var typefaceSelectionButton: Button
    private lateinit var currentTypeface: TextView

    private lateinit var textColorSelectionView: ColorSelectionView
    private lateinit var textColorSelectionButton: Button

    private lateinit var backgroundColorSelectionView: ColorSelectionView
    private lateinit var backgroundColorSelectionButton: Button

    private lateinit var cameraView: TextView
    private lateinit var photoLibraryView: TextView

    /**
     * Every show and hide method clones this layout, so each edit starts from whatever constraints
     * the previous edit left in place.
     */
    private lateinit var constraintLayout: ConstraintLayout

    /**
     * Assigned only in start. showToolbar and the show-tab methods read its keyboard height, so
     * they must not run before start has been called.
     */
    private lateinit var keyboardVisibilityProvider: KeyboardVisibilityProvider

    /**
     * Kept as a field so stopShowingCurrentStyle can remove the same instance that
     * startShowingCurrentStyle registered.
     */
    private lateinit var editorEventListener: LogosEditorDisplay.EditorEventListener

    /**
     * Makes start and stop idempotent: a second start would otherwise attach a second editor
     * listener and a second keyboard provider.
     */
    private var started: Boolean = false

    /**
     * Only looks up views and wires the tab and sub-panel listeners. The formatting buttons get
     * their listeners later, in start.
     */
    fun initialise() {
        editNoteView = editNoteBinding.root
        constraintLayout = editNoteBinding.constraintLayout
        noteScrollView = editNoteBinding.noteScrollView
        // The edit-tab views live in the same hierarchy as the note binding's root, so a second
        // binding is bound onto that root rather than inflated.
        val editTabsBinding = NoteEditTabsBinding.bind(editNoteView)

        noteEditTabs = editTabsBinding.noteEditTabs
        noteEditTabsBodyFiller = editTabsBinding.noteEditTabsBodyFiller

        doneButton = editTabsBinding.doneButton
        typefaceSelectionButton = editTabsBinding.noteEditFontStyleTab.notesEditTypeface
        currentTypeface = editTabsBinding.noteEditFontStyleTab.notesTypefaceName
        typefaceSelectionView = editTabsBinding.noteEditTypefaceSelection.textFontSelectionView
        boldButton = editTabsBinding.noteEditFontStyleTab.notesEditBold
        italicButton = editTabsBinding.noteEditFontStyleTab.notesEditItalic
        underlineButton = editTabsBinding.noteEditFontStyleTab.notesEditUnderline
        strikeThroughButton = editTabsBinding.noteEditFontStyleTab.notesEditStrikeThrough
        superscriptButton = editTabsBinding.noteEditFontStyleTab.notesEditSuperscript
        subscriptButton = editTabsBinding.noteEditFontStyleTab.notesEditSubscript
        clearFormattingButton = editTabsBinding.noteEditFontStyleTab.notesClearFormatting

        textColorBoxImage = editTabsBinding.noteEditFontStyleTab.notesEditTextColorBox
        backgroundColorBoxImage = editTabsBinding.noteEditFontStyleTab.notesEditBackgroundColorBox
        alignLeftButton = editTabsBinding.noteEditAlignBulletTab.notesEditAlignLeft
        alignCenterButton = editTabsBinding.noteEditAlignBulletTab.notesEditAlignCenter
        alignRightButton = editTabsBinding.noteEditAlignBulletTab.notesEditAlignRight
        indentIncreaseButton = editTabsBinding.noteEditAlignBulletTab.notesEditIndentIncrease
        indentDecreaseButton = editTabsBinding.noteEditAlignBulletTab.notesEditIndentDecrease
        bulletsButton = editTabsBinding.noteEditAlignBulletTab.notesEditBullets
        orderedListButton = editTabsBinding.noteEditAlignBulletTab.notesEditOrderedList

        fontSizeText = editTabsBinding.noteEditFontStyleTab.notesFontSize
        fontDecreaseButton = editTabsBinding.noteEditFontStyleTab.notesFontMinus
        fontIncreaseButton = editTabsBinding.noteEditFontStyleTab.notesFontPlus

        textColorSelectionButton = editTabsBinding.noteEditFontStyleTab.notesEditTextColor
        textColorSelectionView = editTabsBinding.noteEditTextColorSelection.textColorSelectionView
        backgroundColorSelectionButton = editTabsBinding.noteEditFontStyleTab.notesEditBackgroundColor
        backgroundColorSelectionView = editTabsBinding.noteEditBackgroundColorSelection.textColorSelectionView

        cameraView = editTabsBinding.noteEditImageTab.notesEditOpenCamera
        photoLibraryView = editTabsBinding.noteEditImageTab.notesEditOpenPhotoLibrary

        // CHANGING animates children of the scroll view whose bounds change without being added or
        // removed. showToolbar relies on this transition to get its endTransition callback.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        noteScrollView.layoutTransition = layoutTransition

        doneButton.setOnClickListener() {
            presenter.editDoneRequested()
        }

        val isInsertMediaUnlocked = LicenseManager.getInstance().isNotesInsertMediaUnlocked

        // The image tab (index 3) is only offered when inserting media is unlocked
        if (!isInsertMediaUnlocked && noteEditTabs.tabCount > 0) {
            // Removes the tab only when a fourth tab exists. With four tabs the last is dropped,
            // leaving positions 0 to 2. With three or fewer, nothing is removed.
            if (3 < noteEditTabs.tabCount) {
                noteEditTabs.removeTabAt(3)
            }
        }

        // Tab positions map to panels: 0 keyboard, 1 style, 2 alignment and bullets, 3 image. When
        // the image tab has been removed, position 3 never occurs, so showCameraTab cannot be
        // reached through the tabs.
        noteEditTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> hideKeyboard()
                    // Leaving the style tab also slides out the typeface and colour sub-panels, so
                    // they are not still open the next time the style tab is shown.
                    1 -> {
                        hideStyleTab()
                        hideEditTypeface()
                        hideEditTextColor()
                        hideEditBackgroundColor()
                    }
                    2 -> hideAlignBulletTab()
                    3 -> hideCameraTab()
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // Selecting the keyboard tab only raises the IME. The toolbar itself is shown
                    // by the keyboard-open callback that start sets up.
                    0 -> showKeyboard()
                    1 -> showStyleTab()
                    2 -> showAlignBulletTab()
                    3 -> showCameraTab()
                }
            }
        })

        // Both colour panels are the same view class, so only their titles tell them apart.
        textColorSelectionView.setTitle(R.string.notes_edit_tabs_text_color)
        backgroundColorSelectionView.setTitle(R.string.notes_edit_tabs_background_color)

        // These three buttons open sub-panels that slide in over the style tab. The panels are
        // closed again by their goBack callbacks or by leaving the tab.
        typefaceSelectionButton.setOnClickListener() {
            showEditTypeface()
        }
        textColorSelectionButton.setOnClickListener() {
            showEditTextColor()
        }
        backgroundColorSelectionButton.setOnClickListener() {
            showEditBackgroundColor()
        }
    }

    /**
     * The provider is created before the keyboard is requested, because the keyboard-open callback
     * calls showToolbar, which reads the provider. Tab 0 is selected and the keyboard is then
     * shown explicitly: if tab 0 is already selected, TabLayout reports a reselection, which does
     * nothing here, and onTabSelected is not called.
     */
    fun start() {
        if (!started) {
            attachButtonListeners()
            startShowingCurrentStyle()

            // Only the opening edge is handled. A closing keyboard does not hide the toolbar,
            // because the tab panels take the keyboard's place.
            keyboardVisibilityProvider = KeyboardVisibilityProvider({ isOpen: Boolean ->
                if (isOpen) {
                    showToolbar()
                }
            })

            noteEditTabs.getTabAt(0)?.select()
            showKeyboard()

            started = true
        }
    }

    /**
     * Hides every panel without checking which one is showing, because each hide method only sets
     * visibility or an off-screen anchor and is harmless when repeated. The toolbar itself is
     * hidden last.
     */
    fun stop() {
        if (started) {
            stopShowingCurrentStyle()

            keyboardVisibilityProvider.close()
            hideKeyboard()
            hideEditTypeface()
            hideEditTextColor()
            hideEditBackgroundColor()
            hideStyleTab()
            hideAlignBulletTab()
            hideCameraTab()
            hideToolbar()

            started = false
        }
    }

    /**
     * Pull-based refresh for callers that need the controls to match the editor without waiting
     * for a selection or style event.
     */
    fun updateStyleInformation() {
        val sinaiEditorStyleSpecification = richTextBodyField.editorDisplay.styles
        updateStyleControlValues(sinaiEditorStyleSpecification)
    }

    private fun showKeyboard() {
        ViewUtility.showIme(richTextBodyField)
    }

    private fun hideKeyboard() {
        ViewUtility.hideIme(richTextBodyField)
    }

    /**
     * The filler takes the full keyboard height and the tab strip one fifth of it. A 900 px
     * keyboard gives a 900 px filler and a 180 px tab strip. A height of 0 means the keyboard has
     * not been measured yet, and the method returns without touching the layout.
     */
    private fun showToolbar() {
        val keyboardHeight = keyboardVisibilityProvider.getLastKeyboardHeight()
        if (keyboardHeight == 0) {
            Log.i("NoteEditTabsView", "showToolbar called before keyboard height known")
            return
        }

        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // Ends the scroll view at the top of the tab strip, so the note content stays above the
        // toolbar instead of running under it.
        constraintSet.connect(R.id.note_scroll_view, BOTTOM, R.id.note_edit_tabs, TOP)

        constraintSet.constrainHeight(R.id.note_edit_tabs_body_filler, keyboardHeight)
        constraintSet.setVisibility(R.id.note_edit_tabs_body_filler, View.VISIBLE)

        constraintSet.constrainHeight(R.id.note_edit_tabs, keyboardHeight / 5)
        constraintSet.setVisibility(R.id.note_edit_tabs, View.VISIBLE)

        constraintSet.setVisibility(R.id.done_button, View.VISIBLE)

        // No beginDelayedTransition here. The resize animates through the scroll view's
        // LayoutTransition set up in initialise, which is also what delivers the endTransition
        // callback below.
        constraintSet.applyTo(constraintLayout)

        // One-shot listener: it removes itself on the first endTransition. Once the scroll view
        // has finished shrinking, it scrolls to the helper's position if the cursor is now out of
        // view.
        noteScrollView.layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
            override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {

            }

            override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
                noteScrollView.layoutTransition.removeTransitionListener(this)

                val rect = Rect()
                richTextBodyField.editorDisplay.getCursorRect(rect)

                if (noteScrollPositionHelper.isCursorHidden()) {
                    noteScrollView.smoothScrollTo(0, noteScrollPositionHelper.getPositionToScrollTo())
                }
            }
        })
    }

    /**
     * Reverses showToolbar: the scroll view is anchored back to the parent's bottom and the
     * toolbar views are made INVISIBLE. The filler and tab heights set by showToolbar are left as
     * they are.
     */
    private fun hideToolbar() {
        Log.d("NoteEditTabsView", "hideToolbar")
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_scroll_view, BOTTOM, PARENT_ID, BOTTOM)

        constraintSet.setVisibility(R.id.note_edit_tabs, View.INVISIBLE)
        constraintSet.setVisibility(R.id.note_edit_tabs_body_filler, View.INVISIBLE)
        constraintSet.setVisibility(R.id.done_button, View.INVISIBLE)

        // The transition is started on the scroll view and must come before applyTo, so the
        // constraint change is captured and animated.
        TransitionManager.beginDelayedTransition(noteScrollView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * The panel's height is set to the last keyboard height, so it covers the area the keyboard
     * occupied. If no height is known yet the value is 0, which ConstraintSet treats as
     * match-constraint, so the panel's own constraints then decide its size.
     */
    private fun showStyleTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.constrainHeight(R.id.note_edit_font_style_tab, keyboardVisibilityProvider.getLastKeyboardHeight())
        constraintSet.setVisibility(R.id.note_edit_font_style_tab, View.VISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Only visibility changes. The height set when the panel was shown stays, so showing it again
     * resizes it only if the keyboard height has changed.
     */
    private fun hideStyleTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.setVisibility(R.id.note_edit_font_style_tab, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Same pattern as showStyleTab, applied to the alignment and list panel.
     */
    private fun showAlignBulletTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.constrainHeight(R.id.note_edit_align_bullet_tab, keyboardVisibilityProvider.getLastKeyboardHeight())
        constraintSet.setVisibility(R.id.note_edit_align_bullet_tab, View.VISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideAlignBulletTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.setVisibility(R.id.note_edit_align_bullet_tab, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Same pattern as showStyleTab, applied to the image panel.
     */
    private fun showCameraTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.constrainHeight(R.id.note_edit_image_tab, keyboardVisibilityProvider.getLastKeyboardHeight())
        constraintSet.setVisibility(R.id.note_edit_image_tab, View.VISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideCameraTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.setVisibility(R.id.note_edit_image_tab, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Slides the panel on screen by anchoring its left edge to the parent's left edge. The hide
     * counterpart anchors that edge to the parent's right edge, pushing the panel just past the
     * right side. The delayed transition animates the move between the two.
     */
    private fun showEditTypeface() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_edit_typeface_selection, LEFT, PARENT_ID, LEFT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Also called from stop and when the style tab is unselected, so it must stay harmless when
     * the panel is already off screen.
     */
    private fun hideEditTypeface() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_edit_typeface_selection, LEFT, PARENT_ID, RIGHT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun showEditTextColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_edit_text_color_selection, LEFT, PARENT_ID, LEFT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideEditTextColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_edit_text_color_selection, LEFT, PARENT_ID, RIGHT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun showEditBackgroundColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_edit_background_color_selection, LEFT, PARENT_ID, LEFT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideEditBackgroundColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_edit_background_color_selection, LEFT, PARENT_ID, RIGHT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * The presenter receives the application context, not the activity.
     */
    private fun openCamera() {
        presenter.openCamera(activity.applicationContext)
    }

    private fun openPhotoLibrary() {
        presenter.openPhotoLibrary(activity.applicationContext)
    }

    /**
     * Each control only forwards to the presenter; no button changes its own appearance. Button
     * tints are refreshed only through updateStyleControlValues, driven by editor events or
     * updateStyleInformation.
     */
    private fun attachButtonListeners() {
        boldButton.setOnClickListener() {
            presenter.styleBoldSelected()
        }
        italicButton.setOnClickListener() {
            presenter.styleItalicSelected()
        }
        underlineButton.setOnClickListener() {
            presenter.styleUnderlineSelected()
        }
        strikeThroughButton.setOnClickListener() {
            presenter.styleStrikeThroughSelected()
        }
        superscriptButton.setOnClickListener() {
            presenter.styleSuperscriptSelected()
        }
        subscriptButton.setOnClickListener() {
            presenter.styleSubscriptSelected()
        }
        clearFormattingButton.setOnClickListener() {
            presenter.styleClearFormattingSelected()
        }
        alignLeftButton.setOnClickListener() {
            presenter.alignLeftSelected()
        }
        alignCenterButton.setOnClickListener() {
            presenter.alignCenterSelected()
        }
        alignRightButton.setOnClickListener() {
            presenter.alignRightSelected()
        }
        indentIncreaseButton.setOnClickListener() {
            presenter.indentIncreaseSelected()
        }
        indentDecreaseButton.setOnClickListener() {
            presenter.indentDecreaseSelected()
        }
        bulletsButton.setOnClickListener() {
            presenter.bulletsSelected()
        }
        orderedListButton.setOnClickListener() {
            presenter.orderedListSelected()
        }
        fontIncreaseButton.setOnClickListener() {
            presenter.fontIncreaseSelected()
        }
        fontDecreaseButton.setOnClickListener() {
            presenter.fontDecreaseSelected()
        }
        // goBack only slides the typeface panel out. The selected typeface has already been passed
        // to the presenter by onTypefaceClick.
        typefaceSelectionView.typefaceSelectionParent = (
                object : TypefaceSelectionView.ITypefaceSelectionParent {
                    override fun onTypefaceClick(typeface: FontManager.StockFontFace) {
                        presenter.typefaceSelected(typeface)
                    }

                    override fun goBack() {
                        hideEditTypeface()
                    }
                })
        textColorSelectionView.textColorSelectionParent = (
                object : ColorSelectionView.ITextColorSelectionParent {

                    // The tapped NoteColorResource is converted to a colour value by the same view
                    // that listed it, and the presenter receives that colour, not the resource.
                    override fun onColorClick(noteColorResource: NoteColorResource) {
                        val colorForNoteColorResource = textColorSelectionView.getColorForNoteColorResource(noteColorResource)
                        presenter.textColorSelected(colorForNoteColorResource)
                    }

                    override fun goBack() {
                        hideEditTextColor()
                    }
                })
        backgroundColorSelectionView.textColorSelectionParent = (
                object : ColorSelectionView.ITextColorSelectionParent {

                    // Same conversion as for text colour, using the background panel's own
                    // mapping.
                    override fun onColorClick(noteColorResource: NoteColorResource) {
                        val colorForNoteColorResource = backgroundColorSelectionView.getColorForNoteColorResource(noteColorResource)
                        presenter.backgroundColorSelected(colorForNoteColorResource)
                    }

                    override fun goBack() {
                        hideEditBackgroundColor()
                    }
                })
        cameraView.setOnClickListener() {
            openCamera()
        }
        photoLibraryView.setOnClickListener() {
            openPhotoLibrary()
        }
    }

    /**
     * Only selection changes and style-value changes refresh the controls. Content edits,
     * undo/redo changes and cursor moves have empty handlers.
     */
    private fun startShowingCurrentStyle() {
        editorEventListener = object : LogosEditorDisplay.EditorEventListener {

            override fun onContentChanged(display: LogosEditorDisplay) {
            }

            override fun onCursorChanged(display: LogosEditorDisplay) {
            }

            override fun onSelectionChanged(display: LogosEditorDisplay) {
                updateStyleControlValues(display.styles)
            }

            override fun onUndoRedoChanged(display: LogosEditorDisplay) {
            }

            override fun onStyleValuesChanged(display: LogosEditorDisplay) {
                updateStyleControlValues(display.styles)
            }
        }

        val editorDisplay = richTextBodyField.editorDisplay
        editorDisplay.addEditorListener(editorEventListener)
    }

    /**
     * Removes the instance stored by startShowingCurrentStyle. It must run only after that method
     * has assigned the field, which the started flag ensures.
     */
    private fun stopShowingCurrentStyle() {
        val editorDisplay = richTextBodyField.editorDisplay
        editorDisplay.removeEditorListener(editorEventListener)
    }

    /**
     * Active states tint a button black and inactive ones grey, so a button's tint reflects the
     * style at the current selection.
     */
    private fun updateStyleControlValues(sinaiEditorStyleSpecification: SinaiEditorStyleSpecification) {
        // A font with no Android name shows an empty label rather than null.
        currentTypeface.text = getAndroidFontNameForSinaiFont(sinaiEditorStyleSpecification.font) ?: ""

        boldButton.setColorFilter(if (sinaiEditorStyleSpecification.isBold) Color.BLACK else Color.GRAY)
        italicButton.setColorFilter(if (sinaiEditorStyleSpecification.isItalic) Color.BLACK else Color.GRAY)
        underlineButton.setColorFilter(if (sinaiEditorStyleSpecification.isUnderline) Color.BLACK else Color.GRAY)
        strikeThroughButton.setColorFilter(if (sinaiEditorStyleSpecification.isStrikethrough) Color.BLACK else Color.GRAY)
        superscriptButton.setColorFilter(if (sinaiEditorStyleSpecification.isSuperscript) Color.BLACK else Color.GRAY)
        subscriptButton.setColorFilter(if (sinaiEditorStyleSpecification.isSubscript) Color.BLACK else Color.GRAY)
        clearFormattingButton.setColorFilter(if (sinaiEditorStyleSpecification.isSubscript) Color.BLACK else Color.GRAY)

        // Exactly one alignment button can be black at a time, because each compares the same
        // paragraphAlignment value against a different constant.
        alignLeftButton.setColorFilter(if (sinaiEditorStyleSpecification.paragraphAlignment === LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Left) Color.BLACK else Color.GRAY)
        alignCenterButton.setColorFilter(if (sinaiEditorStyleSpecification.paragraphAlignment === LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Center) Color.BLACK else Color.GRAY)
        alignRightButton.setColorFilter(if (sinaiEditorStyleSpecification.paragraphAlignment === LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Right) Color.BLACK else Color.GRAY)

        bulletsButton.setColorFilter(if (sinaiEditorStyleSpecification.paragraphListStyle === LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Bulleted) Color.BLACK else Color.GRAY)
        orderedListButton.setColorFilter(if (sinaiEditorStyleSpecification.paragraphListStyle === LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Numbered) Color.BLACK else Color.GRAY)

        fontSizeText.text = sinaiEditorStyleSpecification.fontSize.toString()

        // Text with no explicit colour is treated as black. If the colour has no matching
        // NoteColorResource, the panel keeps its previous selection, but the colour box below is
        // still tinted with the actual value.
        val colorValue = if (sinaiEditorStyleSpecification.hasFontColor()) sinaiEditorStyleSpecification.fontColor else Color.BLACK
        textColorSelectionView.getNoteColorResourceForColor(colorValue)?.let {
            textColorSelectionView.updateCurrentColor(it)
        }

        // MULTIPLY scales each pixel of the box image by the colour, so white areas take on the
        // full colour and black areas stay black.
        textColorBoxImage.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY)

        // Text with no explicit background is treated as white, with the same fallback as for text
        // colour when no resource matches.
        val backgroundColorValue = if (sinaiEditorStyleSpecification.hasBackgroundColor()) sinaiEditorStyleSpecification.backgroundColor else Color.WHITE
        backgroundColorSelectionView.getNoteColorResourceForColor(backgroundColorValue)?.let {
            backgroundColorSelectionView.updateCurrentColor(it)
        }

        backgroundColorBoxImage.setColorFilter(backgroundColorValue, PorterDuff.Mode.MULTIPLY)
    }

    companion object
}
