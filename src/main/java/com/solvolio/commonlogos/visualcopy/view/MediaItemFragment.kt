/*
 * Shows one media item as a preview image and a server-rendered image, with a radio group for
 * picking an aspect ratio, text fields that can be edited in place by tapping on the image, and a
 * share action. MediaItemPresenter loads the media, renders images and prepares shares, then calls
 * back through the IMediaItemView methods. The data comes from the parent fragment, which must
 * implement IVisualCopyParentFragment. Only one field editor is open at a time, tracked in
 * smfInEdit: a tap opens it, and Done, Cancel, the keyboard's done action, another tap or back
 * navigation closes it, saving the text and re-rendering unless the edit is discarded.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lansavio.visualcopyapi.v1.models.Layout
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.tools.Scaler
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaItemView
import com.solvolio.commonlogos.visualcopy.viewinterface.IVisualCopyParentFragment
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaItemPresenter
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldData
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldEnums
import com.solvolio.utility.android.ShareUtility
import com.solvolio.utility.android.WindowUtility
import com.solvolio.view.childrenOfType
import java.io.File
import kotlin.jvm.JvmStatic

class MediaItemFragment : Fragment(), IMediaItemView {
    companion object {
        /**
         * Puts the title in the arguments bundle under "FragmentTitle", so it is kept when the
         * system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(fragmentTitle: String): MediaItemFragment {
            val bundle = Bundle()
            bundle.putString("FragmentTitle", fragmentTitle)

            return MediaItemFragment().apply {
                arguments = bundle
            }
        }

        /**
         * Static helper that takes the fragment explicitly. Only IME_ACTION_DONE closes the
         * editor, keeping the typed text. It returns true for every action, so the editor's
         * default action handling never runs.
         */
        @JvmStatic
        fun onFieldEditorAction(fragment: MediaItemFragment, textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                fragment.dismissFieldEditorIfPresent()
            }
            return true
        }
    }

    /**
     * Built during construction with this fragment as its view, so presenter callbacks land on the
     * IMediaItemView overrides below.
     */
    private val presenter: MediaItemPresenter = MediaItemPresenter(this)
    /**
     * Set in onCreateView from the parent. onResume checks isInitialized before reading it.
     */
    private lateinit var visualCopyData: VisualCopyData

    /**
     * Non-null only while a field editor is on screen. dismissFieldEditorIfPresent uses it to
     * decide whether there is anything to close.
     */
    private var smfInEdit: SmartMediaFieldInEdit? = null
    /**
     * Mirrors the progress bar's visibility, so taps on the preview are ignored while the
     * presenter is busy.
     */
    private var isInputDisabled: Boolean = false

    private lateinit var progressBar: ProgressBar
    private lateinit var aspectRatioRadioGroup: RadioGroup
    private lateinit var renderedImageView: ImageView
    private lateinit var previewImageView: ImageView
    private lateinit var imageContainer: ViewGroup
    private lateinit var bottomControls: FrameLayout
    private lateinit var topControls: FrameLayout

    /**
     * Assigned in setUpToolbar. showShareButton and showEditingState read them, so they must be
     * set before any presenter callback arrives.
     */
    private lateinit var menuItemShare: MenuItem
    private lateinit var menuItemCancel: MenuItem
    private lateinit var menuItemDone: MenuItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.visual_copy_media_item_view, container, false)

        progressBar = view.findViewById(R.id.progress_bar)
        aspectRatioRadioGroup = view.findViewById(R.id.aspect_ratio)
        imageContainer = view.findViewById(R.id.image_container)
        bottomControls = view.findViewById(R.id.bottom_controls)
        topControls = view.findViewById(R.id.top_controls)
        renderedImageView = view.findViewById(R.id.rendered_image)
        previewImageView = view.findViewById(R.id.preview_image)
        // Returning true claims the whole gesture, so ACTION_UP is delivered. Its view-local x and
        // y are the same coordinate space that scaleBoundsForSmartMediaField produces.
        previewImageView.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP && !isInputDisabled) {
                captureTapInImage(motionEvent.x, motionEvent.y)
            }
            true
        }

        // The toolbar and its menu items are set up before presenter.initialize, because presenter
        // callbacks touch those menu items.
        setUpToolbar()

        // The cast throws if the parent fragment is missing or does not implement the interface.
        val parent = parentFragment as IVisualCopyParentFragment
        visualCopyData = parent.getData()

        presenter.initialize(visualCopyData)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops presenter work so it does not call back into a destroyed fragment.
        presenter.cancelJobs()
    }

    override fun onResume() {
        super.onResume()

        // If no data was loaded or no media item is selected, there is nothing to show, so control
        // returns to the media list.
        if (!(::visualCopyData.isInitialized) || (visualCopyData.mediaItem == null)) {
            val parent = parentFragment as IVisualCopyParentFragment
            parent.goToMediaList()
        }
    }

    //region IMediaItemView implementation
    override fun onImageNotRendered() {
        // The radio buttons were disabled while the render was pending, so they are re-enabled
        // here even though the render failed.
        enableDisableRadioButtons(true)
    }

    override fun onImageRendered(byteArray: ByteArray) {
        loadRenderedImage(byteArray)
    }

    /**
     * url may be null, and then EXTRA_TEXT is null. The chooser starts only while the fragment has
     * a context.
     */
    override fun onImageReadyToShare(url: String?, file: File) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "image/jpeg"
        ShareUtility.shareFileInIntent(sendIntent, file)
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        context?.let {
            it.startActivity(Intent.createChooser(sendIntent, this.getText(R.string.share_menu_title)))
        }
    }

    override fun onMediaSetReady(layoutIds: List<Layout>, layoutStrs: List<String>) {
        // layoutStrs is read at the same index as layoutIds, so it must be at least as long. An
        // empty list adds no buttons.
        for (i in 0 ..(layoutIds.size - 1)) {
            with(LayoutInflater.from(context).inflate(R.layout.visual_copy_aspect_ratio_button, null) as RadioButton) {
                // The Layout ordinal is used as the view id, so checkedId converts back through
                // Layout.fromInt and findViewById can locate the button for a layout.
                id = layoutIds[i].ordinal
                text = layoutStrs[i]
                // Buttons start disabled. loadRenderedImage or onImageNotRendered enables them
                // once the first render finishes.
                isEnabled = false

                aspectRatioRadioGroup.addView(this)
            }
        }

        // Changing the ratio disables all buttons and hides the old render until the new one
        // arrives. Meanwhile the preview is reloaded so something is still shown.
        aspectRatioRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            presenter.setAspectRatio(Layout.fromInt(checkedId))
            enableDisableRadioButtons(false)
            renderedImageView.visibility = View.GONE
            presenter.renderImage()
            loadPreviewImage(presenter.getSelectedMediaUri())
        }

        // Clicking the button for the current ratio fires the listener above and starts the first
        // render, so the listener must be attached first. If no button matches, nothing renders.
        aspectRatioRadioGroup.findViewById<RadioButton>(presenter.getAspectRatio().ordinal)?.performClick()
    }

    override fun showProgressBar(show: Boolean) {
        isInputDisabled = show
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
    //endregion

    private fun actionCancel() {
        dismissFieldEditorIfPresent(true)
    }

    private fun actionDone() {
        dismissFieldEditorIfPresent()
    }

    private fun actionShare() {
        // Prefers the rendered bitmap and falls back to the preview. If neither drawable is a
        // BitmapDrawable, nothing is shared.
        var drawable: Bitmap? = (renderedImageView.drawable as? BitmapDrawable)?.bitmap

        if (drawable == null) {
            drawable = (previewImageView.drawable as? BitmapDrawable)?.bitmap
        }

        drawable?.let { presenter.shareImage(it) }
    }

    /**
     * Find if hit test occurred within the bounds of a field editor,
     * then show the editor view with the smart media field details
     */
    private fun captureTapInImage(x: Float, y: Float) {
        // A tap while an editor is open only closes it and saves. It does not open another field.
        if (dismissFieldEditorIfPresent()) {
            return
        }

        // Each field's image-space bounds are scaled to view space before the hit test.
        presenter.smartMediaFieldData.forEach { data ->
            val scaledCoordinates = scaleBoundsForSmartMediaField(data)

            if (scaledCoordinates.contains(x.toInt(), y.toInt())) {
                showEditorForSmartMediaField(data)
            }
        }
    }

    /**
     * Returns true if an editor was open. On save, the text goes into the field data and into
     * textFieldMap under nameEnum, and a re-render starts with the radios disabled. On discard,
     * the previous render is shown again.
     */
    private fun dismissFieldEditorIfPresent(discardChanges: Boolean = false): Boolean {
        smfInEdit?.let {
            if (!discardChanges) {
                val smfData = it.data
                smfData.value = it.editor.text.toString()
                visualCopyData.textFieldMap[smfData.nameEnum] = smfData.value
                enableDisableRadioButtons(false)
                presenter.renderImage()
            }
            else {
                renderedImageView.visibility = View.VISIBLE
            }

            showEditingState(false)

            // Hides the soft keyboard opened by showEditorForSmartMediaField.
            WindowUtility.hideSoftKeyboard(activity, activity?.window)

            // The EditText was added to imageContainer at runtime, so it is removed here. Clearing
            // smfInEdit afterwards makes the next call return false.
            imageContainer.removeView(it.editor)

            smfInEdit = null
            return true
        }
        return false
    }

    private fun enableDisableRadioButtons(enabled: Boolean) {
        aspectRatioRadioGroup.childrenOfType(RadioButton::class.java).forEach {radioButton ->
            radioButton.isEnabled = enabled
        }
    }

    /**
     * Map smart media field horizontal alignment enum to equivalent
     * Gravity constants used by Android
     */
    private fun getHorizontalAlignment(horizontalAlignment: SmartMediaFieldEnums.HorizontalAlignment): Int {
        // LEFT and NATURAL both map to START, so they follow layout direction rather than being a
        // fixed left.
        return when(horizontalAlignment) {
            SmartMediaFieldEnums.HorizontalAlignment.LEFT      -> Gravity.START
            SmartMediaFieldEnums.HorizontalAlignment.CENTER    -> Gravity.CENTER_HORIZONTAL
            SmartMediaFieldEnums.HorizontalAlignment.RIGHT     -> Gravity.END
            SmartMediaFieldEnums.HorizontalAlignment.JUSTIFIED -> Gravity.FILL_HORIZONTAL
            SmartMediaFieldEnums.HorizontalAlignment.NATURAL   -> Gravity.START
        }
    }

    /**
     * Map smart media field vertical alignment enum to equivalent
     * Gravity constants used by Android
     */
    private fun getVerticalAlignment(verticalAlignment: SmartMediaFieldEnums.VerticalAlignment): Int {
        return when(verticalAlignment) {
            SmartMediaFieldEnums.VerticalAlignment.TOP    -> Gravity.TOP
            SmartMediaFieldEnums.VerticalAlignment.CENTER -> Gravity.CENTER_VERTICAL
            SmartMediaFieldEnums.VerticalAlignment.BOTTOM -> Gravity.BOTTOM
        }
    }

    /**
     * Glide decodes the bytes on its own threads and delivers the bitmap on the main thread. Only
     * then is the render shown, the ratio buttons re-enabled and the share item refreshed.
     */
    private fun loadRenderedImage(byteArray: ByteArray) {
        Glide.with(requireContext())
            .asBitmap()
            .centerInside()
            .load(byteArray)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    renderedImageView.setImageBitmap(resource)

                    renderedImageView.visibility = View.VISIBLE

                    enableDisableRadioButtons(true)

                    showShareButton()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * The preview has no effect on the radio buttons. It only refreshes the share item, since a
     * preview alone is enough to share.
     */
    private fun loadPreviewImage(uri: String?) {
        Glide.with(requireContext())
            .asBitmap()
            .centerInside()
            .load(uri)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    previewImageView.setImageBitmap(resource)
                    showShareButton()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Scalers convert between the preview file's pixel size and the preview view's size. Rect
     * takes edges, so scaledWidth and scaledHeight are really the right and bottom edges, from
     * scaling x+width and y+height.
     */
    private fun scaleBoundsForSmartMediaField(smfData: SmartMediaFieldData): Rect  {
        val horizontalScaler = Scaler(presenter.getPreviewFileWidth(), previewImageView.width)
        val verticalScaler = Scaler(presenter.getPreviewFileHeight(), previewImageView.height)

        val scaledX = horizontalScaler.scale(smfData.x)
        val scaledY = verticalScaler.scale(smfData.y)
        val scaledWidth = horizontalScaler.scale(smfData.x + smfData.width)
        val scaledHeight = verticalScaler.scale(smfData.y + smfData.height)

        return Rect(scaledX, scaledY, scaledWidth, scaledHeight)
    }

    /**
     * Edit mode shows Cancel and Done and hides share and both control bars. Normal mode does the
     * reverse, and share shows only if an image has loaded.
     */
    private fun showEditingState(showEditControls: Boolean){
        showShareButton(!showEditControls)

        menuItemCancel.isVisible = showEditControls
        menuItemDone.isVisible = showEditControls
        bottomControls.visibility = if (showEditControls) View.GONE else View.VISIBLE
        topControls.visibility = if (showEditControls) View.GONE else View.VISIBLE
    }

    private fun setUpToolbar() {
        val parent = parentFragment as IVisualCopyParentFragment
        parent.getToolbar().let {
            it.title = getString(R.string.visual_copy_feature_title)

            // Back navigation discards any open edit before returning to the list.
            it.setNavigationOnClickListener {
                dismissFieldEditorIfPresent(true)

                val parentFragment = parentFragment as IVisualCopyParentFragment
                parentFragment.goToMediaList()
            }

            with(it.menu) {
                // The toolbar belongs to the parent, so it is cleared before inflating to avoid
                // keeping another screen's items or duplicating these.
                clear()
                MenuInflater(context).inflate(R.menu.visual_copy_media_item, this)

                menuItemShare = findItem(R.id.action_share)
                menuItemCancel = findItem(R.id.action_cancel)
                menuItemDone = findItem(R.id.action_done)

                context?.let {
                    val tintColor = ContextCompat.getColor(it, R.color.editor_item_icon_tint_color)
                    // MODULATE multiplies each icon's colors by the tint color.
                    val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.MODULATE)

                    menuItemShare.icon.colorFilter = colorFilter
                    menuItemCancel.icon.colorFilter = colorFilter
                    menuItemDone.icon.colorFilter = colorFilter
                }

                // The screen starts outside edit mode.
                showEditingState(false)
            }

            // Every click is reported as handled, including ids that match none of the cases.
            it.setOnMenuItemClickListener {menuItem->
                when (menuItem.itemId) {
                    R.id.action_cancel -> actionCancel()
                    R.id.action_done -> actionDone()
                    R.id.action_share -> actionShare()
                }

                true
            }
        }
    }

    private fun showEditorForSmartMediaField(smfData: SmartMediaFieldData) {
        // Font size is scaled with the vertical ratio only, so text tracks the image's height.
        val verticalScaler = Scaler(presenter.getPreviewFileHeight(), previewImageView.height)
        val scaledFontSize = verticalScaler.scale(smfData.fontSize)

        val editor = EditText(context)
        with(editor) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSize)
            // parseColor throws IllegalArgumentException if fontColor is not a color string it
            // accepts.
            setTextColor(Color.parseColor(smfData.fontColor))
            gravity = getHorizontalAlignment(smfData.horizontalAlignment) or getVerticalAlignment(smfData.verticalAlignment)

            // If the value and its name fields are the same, then the user has not edited
            // this field previously.  We use the name as the placeholder, so clear it out.
            setText(if (smfData.value == smfData.name) null else smfData.value)

            // Only SINGLELINE is single-line, but every kind except MULTILINE gets a Done key
            // wired to close the editor.
            isSingleLine = (smfData.kind == SmartMediaFieldEnums.Kind.SINGLELINE)

            setBackgroundResource(R.drawable.visual_copy_image_background)

            if (smfData.kind != SmartMediaFieldEnums.Kind.MULTILINE) {
                imeOptions = EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener(MediaItemFragmentEditorActionListener(this@MediaItemFragment))
            }
        }

        // The taller of the scaled field plus padding and the font size scaled once more plus
        // double padding. With 10px top and bottom padding, the second option adds 40px, so tiny
        // fields still fit a line of text.
        val heightScaled = maxOf(
            verticalScaler.scale(smfData.height.toFloat()) + editor.paddingTop + editor.paddingBottom,
            verticalScaler.scale(scaledFontSize) + (editor.paddingTop + editor.paddingBottom) * 2
        )

        // Built from the preview width against the view width, as in scaleBoundsForSmartMediaField.
        val horizontalScaler = Scaler(presenter.getPreviewFileWidth(), previewImageView.width)

        // Width is the scaled field width plus start and end padding, so the text area matches the
        // field.
        val layoutParams = FrameLayout.LayoutParams(
            (horizontalScaler.scale(smfData.width.toFloat()) + editor.paddingStart + editor.paddingEnd).toInt(),
            heightScaled.toInt()
        )

        with(editor) {
            // Edits views placed via the x and y properties account for padding
            // which causes them to be rendered slightly offset up and to the left of
            // expectation.  In order to place the edits in the same location of the
            // field as if it were in its final rendered location we need to compensate
            // for the views internal padding.
            x = horizontalScaler.scale(smfData.x.toFloat()) - paddingLeft
            y = verticalScaler.scale(smfData.y.toFloat()) - paddingTop
            this.layoutParams = layoutParams
            // minHeight repeats the computed height so the EditText does not shrink below it.
            minHeight = heightScaled.toInt()
        }

        imageContainer.addView(editor)

        // The editor gets focus before the keyboard is requested, because showSoftInput acts on
        // the focused view.
        editor.requestFocus()

        showEditingState(true)

        // Hides the render, which already has the text drawn in, so the editor sits over the plain
        // preview.
        renderedImageView.visibility = View.GONE

        smfInEdit = SmartMediaFieldInEdit(smfData, editor)

        // With ADJUST_RESIZE the window shrinks when the keyboard opens instead of covering the
        // lower part of the image.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editor, 0)

        // Reloads the preview under the editor and refreshes the share item.
        loadPreviewImage(presenter.getSelectedMediaUri())
    }

    private fun showShareButton(show: Boolean = true) {
        // Share is offered only when asked for and at least one of the two image views has a
        // drawable.
        menuItemShare.isVisible = show && (renderedImageView.drawable != null || previewImageView.drawable != null)
    }

    /**
     * Keeps the field data together with its EditText, so saving on dismissal knows both where the
     * text came from and where it goes.
     */
    inner class SmartMediaFieldInEdit(val data: SmartMediaFieldData, val editor: EditText)
}
