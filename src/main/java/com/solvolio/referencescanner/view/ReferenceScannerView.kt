/*
 * Hosts the camera preview screen for scanning references: a ConstraintLayout that binds its child
 * widgets once inflated and passes button taps, surface readiness and lifecycle calls to
 * ReferenceScannerPresenter. The presenter drives the screen back through the
 * IReferenceScannerView methods, which switch between idle, scanning and signed-out layouts and
 * show warning dialogs. The widget fields are lateinit, so any method that touches them works only
 * after onFinishInflate has run. The sign-in check is the last step of inflation, so every widget
 * and listener is in place before the presenter can reply.
 */
package com.solvolio.referencescanner.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.R
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.presenter.ReferenceScannerPresenter
import com.solvolio.referencescanner.viewinterface.IReferenceScannerView

class ReferenceScannerView: ConstraintLayout, IReferenceScannerView {
    /**
     * Built during construction with the view's own context, before onFinishInflate, so the
     * presenter exists before any widget is bound.
     */
    private val presenter = ReferenceScannerPresenter(this, screenNavigator=ScreenNavigator.get(context), context = context)

    private lateinit var imagePreviewParent: FrameLayout
    private lateinit var imagePreview: TextureView
    private lateinit var doneButton: View
    private lateinit var scanButton: View
    private lateinit var cancelButton: View
    private lateinit var scanningText: View
    private lateinit var scanningProgress: ProgressBar
    private lateinit var toolbar: Toolbar
    private lateinit var showSignIn: View

    /**
     * Must be assigned from outside before it is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var fragment: Fragment

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle){}

    override fun onFinishInflate() {
        super.onFinishInflate()

        // get widgets
        imagePreviewParent = findViewById(R.id.imagePreviewParent)
        imagePreview = findViewById(R.id.imagePreview)
        doneButton = findViewById(R.id.doneButton)
        scanButton = findViewById(R.id.scanButton)
        cancelButton = findViewById(R.id.cancelButton)
        scanningText = findViewById(R.id.scanningText)
        scanningProgress = findViewById(R.id.scanningProgress)
        toolbar = findViewById(R.id.toolbar)
        showSignIn = findViewById(R.id.showSignIn)

        // The toolbar starts hidden and only appears in the signed-out layout, where its back
        // arrow calls goBack.
        toolbar.setTitle(resources.getString(R.string.reference_scanner))
        toolbar.setNavigationOnClickListener { goBack() }
        toolbar.visibility = View.GONE

        // listeners
        imagePreview.surfaceTextureListener = surfaceTextureListener
        doneButton.setOnClickListener { presenter.onDoneButtonClicked() }
        // TextureView.bitmap is null while the surface is not available, so a tap before the
        // preview is ready does nothing.
        scanButton.setOnClickListener { imagePreview.bitmap?.let { bitmap -> presenter.onScanButtonClicked(bitmap) } }
        cancelButton.setOnClickListener { presenter.onCancelButtonClicked() }

        // Requires the view to be inflated with an ApplicationActivity context; any other context
        // makes this cast throw ClassCastException.
        presenter.checkLoggedIn(context as ApplicationActivity)
    }

    override fun onDetachedFromWindow() {
        // Cancels presenter work before the view leaves the window, so pending results are not
        // delivered to a detached view.
        presenter.cancelJobs()
        super.onDetachedFromWindow()
    }

    override fun showScanning() {
        scanningText.visibility = View.VISIBLE
        cancelButton.visibility = View.VISIBLE
        scanButton.visibility = View.GONE
        scanningProgress.visibility = View.VISIBLE
        // Dims the preview to 35% opacity while a scan runs; hideScanning restores it to fully
        // opaque.
        imagePreview.alpha = 0.35f
    }

    override fun hideScanning() {
        scanningText.visibility = View.GONE
        cancelButton.visibility = View.GONE
        scanButton.visibility = View.VISIBLE
        scanningProgress.visibility = View.GONE
        imagePreview.alpha = 1.0f
    }

    override val surfaceTexture: SurfaceTexture? get() {
        return imagePreview.surfaceTexture
    }

    override fun goBack() {
        // Does nothing when no navigator is found for this context.
        ScreenNavigator.get(context)?.goBack()
    }

    override fun isTextureViewAvailable(): Boolean {
        return imagePreview.isAvailable
    }

    // MARK: - Surface Texture Listener overrides
    private val surfaceTextureListener = object: TextureView.SurfaceTextureListener{
        override fun onSurfaceTextureAvailable(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // Only readiness is passed on; the size arguments here and size changes are ignored.
            presenter.surfaceTextureAvailable()
        }

        override fun onSurfaceTextureSizeChanged(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {}

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // Returning false tells TextureView not to release the SurfaceTexture itself, so
            // whoever holds it must release it.
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    // MARK: - Dialog box
    override fun slowConnectionWarning() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.reference_scanner_slow_connection_title)
            .setMessage(R.string.reference_scanner_slow_connection_message)
            .setPositiveButton(R.string.reference_scanner_slow_connection_prompt, null)
            .setNegativeButton(R.string.reference_scanner_cancel, cancelListener)
        // Back or outside taps cancel the dialog, and a negative-button click only dismisses it,
        // so both routes call alertDialogCanceled separately.
        builder.setOnCancelListener{ presenter.alertDialogCanceled() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun noConnectionWarning() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.reference_scanner_no_connection_title)
            .setMessage(R.string.reference_scanner_no_connection_message)
            .setPositiveButton(R.string.reference_scanner_no_connection_prompt, null)
            .setNegativeButton(R.string.reference_scanner_cancel, cancelListener)
        builder.setOnCancelListener{ presenter.alertDialogCanceled() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun noResultsFound() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.reference_scanner_no_results_title)
            .setMessage(R.string.reference_scanner_no_results_message)
            .setPositiveButton(R.string.reference_scanner_no_results_prompt, null)
            .setNegativeButton(R.string.reference_scanner_cancel, cancelListener)
        builder.setOnCancelListener { presenter.alertDialogCanceled() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Shared by all three dialogs so every Cancel button reports the same way to the presenter.
     */
    private val cancelListener = object: DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface, which: Int) {
            presenter.alertDialogCanceled()
        }
    }

    override fun showNotSignedIn() {
        // Hides all camera controls and shows the toolbar and the sign-in panel in their place.
        imagePreview.visibility = View.GONE
        doneButton.visibility = View.GONE
        scanButton.visibility = View.GONE
        cancelButton.visibility = View.GONE
        scanningText.visibility = View.GONE

        toolbar.visibility = View.VISIBLE
        showSignIn.visibility = View.VISIBLE

        // Listeners are set again on each call; each new one replaces the last, so repeated calls
        // do not stack handlers.
        showSignIn.findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            (context as ApplicationActivity).showSignInFragment()
        }

        showSignIn.findViewById<Button>(R.id.register_button).setOnClickListener {
            (context as ApplicationActivity).showRegisterFragment()
        }
    }

    override fun nowSignedIn() {
        imagePreview.visibility = View.VISIBLE
        doneButton.visibility = View.VISIBLE
        scanButton.visibility = View.VISIBLE
        // Returns to the idle layout: the cancel button and scanning text stay hidden until
        // showScanning runs.
        cancelButton.visibility = View.GONE
        scanningText.visibility = View.GONE

        toolbar.visibility = View.GONE
        showSignIn.visibility = View.GONE
    }

    override fun onClose() {
        presenter.onClose()
    }

    override fun onResume() {
        presenter.onResume()
    }

    override fun setTextureViewSize(height: Int, width: Int) {
        // Replaces the preview's layout params with a fixed size centered inside its FrameLayout
        // parent.
        imagePreview.layoutParams = FrameLayout.LayoutParams(height, width, Gravity.CENTER)
    }

    companion object
}
