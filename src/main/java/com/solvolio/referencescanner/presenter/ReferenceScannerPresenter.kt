package com.solvolio.referencescanner.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.lansavio.account.OurAccountManager
import com.google.common.io.Files
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.R
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.model.ReferenceScannerClient
import com.solvolio.referencescanner.viewinterface.IReferenceScannerView
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.WorkspaceScreen
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorkspaceManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlin.math.abs

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Reference Scanner Presenter
 */
class ReferenceScannerPresenter(val view: IReferenceScannerView,
                                private val screenNavigator: ScreenNavigator?,
                                context: Context): CoroutineScopeBase() {
    // Constants
    companion object {
        const val REFERENCE_SCANNER_RESULT_FILE_TYPE = "ReferenceScannerResult"
        const val CAPTURE_FILE_LOCATION_KEY = "CaptureFileLocation"
        const val JSON_RESULTS_KEY = "ReferenceScannerJsonResults"
    }

    // Views
    private var previewSize: Size? = null

    // Camera
    private var cameraId: String? = null
    private var backgroundHandler: Handler? = null
    private var openingCamera: Boolean = false
    private var cameraDevice: CameraDevice? = null
    private var captureRequestBuilder: CaptureRequest.Builder? = null
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var backgroundThread: HandlerThread? = null
    private var scaleFactor: Float = 1.0f

    // Misc
    private val cameraManager: CameraManager? = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
    private val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
    private val context = context
    private var scanningCanceled = false
    private var photoPath: String = ""
    private var sendToService: Deferred<Job>? = null
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("OurAccountManager.AccountSet" == intent.action) {
                view.nowSignedIn()
            }
        }
    }

    /** Fragment callback when the done button is clicked */
    fun onDoneButtonClicked() {
        deleteAndGoBack()
    }

    /** Fragment callback when the scan button is clicked */
    fun onScanButtonClicked(photo: Bitmap) {
        view.showScanning()
        // Reset before sending, so a cancel left over from an earlier scan does not suppress this
        // result.
        scanningCanceled = false
        // A single capture is issued before the repeating preview stops, so the preview shows a
        // still frame during scanning. resumeCamera restarts it after the result is handled.
        pauseCamera()
        compressAndSend(photo)
    }

    /** Fragment callbacks after canceling scanning */
    fun onCancelButtonClicked() {
        view.hideScanning()
        // The flag is still needed because a result already handed to the main thread can arrive
        // after this cancel.
        sendToService?.cancel()
        scanningCanceled = true
        resumeCamera()
        deleteFiles()
    }

    /** Fragment callbacks after canceling dialog */
    fun alertDialogCanceled() {
        deleteAndGoBack()
    }

    /**
     * Checks to make sure the user has signed in and has a connection
     * before opening the camera
     * @param[activity]
     *      The activity to check login on
     */
    fun checkLoggedIn(activity: ApplicationActivity) {
        if (!OurAccountManager.getInstance().isAuthenticated) {
            val intentFilter = IntentFilter("OurAccountManager.AccountSet")
            // The receiver calls nowSignedIn once the account is set. It is registered on the
            // given activity.
            ContextCompat.registerReceiver(activity, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
            view.showNotSignedIn()
        } else {
            checkInternetConnection()
        }
    }

    fun onClose() {
        // The camera is closed before its handler thread is stopped, so the close is not left on a
        // thread that has already quit.
        closeCamera()
        closeBackgroundThread()
    }

    /**
     * Opens the background thread
     */
    fun onResume() {
        openBackgroundThread()
        if (view.isTextureViewAvailable()) {
            surfaceTextureAvailable()
        }
    }

    /**
     * Sets up camera, opens camera, and sets size
     */
    fun surfaceTextureAvailable() {
        setUpCamera()
        launch(Dispatchers.Main) {
            previewSize?.let {
                // Width and height are swapped to match the sensor's landscape sizes. One pixel is
                // added to the scaled length, presumably so rounding down from toInt does not
                // leave a gap.
                view.setTextureViewSize((it.height*scaleFactor).toInt(), (it.width*scaleFactor).toInt() + 1)
            }
        }
        openCamera()
    }

    /**
     * Close background  thread
     */
    private fun closeBackgroundThread() {
        // quitSafely lets messages already queued run before the looper stops. The handler
        // reference is dropped so later camera calls get a null handler.
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    /**
     * Close camera capture sessions and devices
     */
    private fun closeCamera() {
        cameraCaptureSession?.close()
        cameraCaptureSession = null
        cameraDevice?.close()
        cameraDevice = null
        openingCamera = false
        cameraId = null
    }

    /**
     * Create an image file
     * @return The file created
     */
    private fun createImageFile(): File  {
        val image = File.createTempFile("image", ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        photoPath = image.absolutePath
        return image
    }

    /**
     * Create camera preview session
     */
    private fun createPreviewSession() {
        // Both the preview size and an opened device are needed. The session is created only when
        // the view's surface texture exists.
        if (previewSize != null && cameraDevice != null) {
            try {
                view.run {
                    surfaceTexture?.let {
                        // The buffer size must match a supported output size, or the session may
                        // be configured with a different resolution.
                        it.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
                        val surface = Surface(it)
                        captureRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        captureRequestBuilder?.addTarget(surface)
                        cameraDevice?.createCaptureSession(listOf(surface), cameraCaptureSessionCallBack, backgroundHandler)
                    }
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                this.showCameraExceptionDialog(e.localizedMessage)
            }
        }
    }

    /**
     * Compress the photo and send it to the reference scanner service
     * @param[bitmap]
     *      The bitmap to compress
     */
    private fun compressAndSend(bitmap: Bitmap) {
        sendToService = async { 
            // Compress down to 4mb on wifi and 1mb on data
            val compressedBitmap = compressBitmap(bitmap)
            val referencesFound = ReferenceScannerClient().getVersesFromImage(compressedBitmap)
            // The result handling, view updates and camera restart touch the UI, so they go
            // through the main dispatcher.
            launch(Dispatchers.Main) {
                referencesFound(referencesFound)
                view.hideScanning()
                resumeCamera()
            }
        }
    }

    /**
     * Compress bitmap
     * @param[bitmap]
     *      The bitmap to compress
     */
    @Suppress("SENSELESS_COMPARISON")
    private fun compressBitmap(bitmap: Bitmap): ByteArray {
        // Compress down to 4mb on wifi and 1mb on data
        val maxComposite: Int = if (ConnectivityUtility.isConnectionWifi(context)) {
            1024 * 1024 * 4
        } else {
            1024 * 1024
        }
        val baos = ByteArrayOutputStream()
        var quality = 100
        // Lower the JPEG quality until the image fits the size limit
        var streamLength = maxComposite
        // Each pass lowers JPEG quality by 5 from 100 and stops once the output is under the limit
        // or quality reaches 10. For example, a 5 MB result at quality 100 on data triggers
        // another pass at 95, then 90, and so on. Below that floor the last, possibly oversized,
        // output is kept.
        while (streamLength >= maxComposite && quality > 10) {
            try {
                // The stream is reset so each pass measures only that quality's output instead of
                // adding to the bytes of earlier passes.
                baos.flush()
                baos.reset()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            streamLength = baos.size()
            quality -= 5
        }
        val imageArray: ByteArray = baos.toByteArray()
        // The bytes are also written to a temp file, and photoPath is set here. That path is what
        // addResultWorksheet passes on and what deleteFiles removes.
        val imageFile = createImageFile()
        Files.write(imageArray, imageFile)
        return imageArray
    }

    /**
     * Checks if the user has a connection before taking a picture
     * @return Whether a missing or slow connection warning was shown
     */
    private fun checkInternetConnection(): Boolean {
        val warningShown: Boolean
        if (!ConnectivityUtility.isConnected(context)) {
            view.noConnectionWarning()
            // A warning is shown both for no connection and for a bitrate under 5000.
            warningShown = true
        } else if (ConnectivityUtility.getNetworkBitrate(context) < 5000) {
            view.slowConnectionWarning()
            warningShown = true
        } else {
            warningShown = false
        }
        return warningShown
    }

    /**
     * Creates background thread on its own thread
     */
    private fun openBackgroundThread() {
        // A thread is only created when none exists, so repeated onResume calls do not start extra
        // threads.
        if (backgroundThread == null) {
            val backgroundThread = HandlerThread("camera_background_thread")
            backgroundThread.start()
            backgroundHandler = Handler(backgroundThread.looper)
            this.backgroundThread = backgroundThread
        }
    }

    /**
     * Opens the camera
     */
    private fun openCamera() {
        // openingCamera stops a second open call while the device callback is still pending. It is
        // cleared in onOpened and closeCamera.
        if (cameraDevice == null && !openingCamera && cameraManager != null && cameraId != null) {
            try {
                // Without CAMERA permission, nothing is opened and openingCamera stays false, so a
                // later call can try again.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openingCamera = true
                    cameraManager.openCamera(cameraId!!, cameraDeviceCallback, backgroundHandler)
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                this.showCameraExceptionDialog(e.localizedMessage)
            }
        }
    }

    /**
     * Pauses the camera after a photo is taken
     */
    private fun pauseCamera() {
        try {
            captureRequestBuilder?.let {
                cameraCaptureSession?.capture(it.build(), null, backgroundHandler)
                cameraCaptureSession?.stopRepeating()
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            this.showCameraExceptionDialog(e.localizedMessage)
        }
    }

    /**
     * Creates a new worksheet from the results, or lets the user know no results were found,
     * unless scanning was canceled
     * @param[referencesFound]
     *      A string of the references
     */
    @VisibleForTesting
    @Suppress("ConstantConditionIf")
    internal fun referencesFound(referencesFound: String) {
        // A result that arrives after a cancel is dropped. The flag is then reset so the next scan
        // starts clean.
        if (!scanningCanceled) {
            if (referencesFound.isNotEmpty()) {
                // A non-empty response must be a JSON object with a "references" array. Otherwise
                // JSONObject or getJSONArray throws JSONException.
                val referencesJSON = JSONObject(referencesFound)
                if (referencesJSON.getJSONArray("references").length() != 0) {
                    addResultWorksheet(referencesFound)
                } else {
                    noResultsFound()
                }
            } else {
                noResultsFound()
            }
        }
        scanningCanceled = false
    }

    /**
     * Resumes the camera capture session
     */
    @VisibleForTesting
    @Suppress("MemberVisibilityCanBePrivate")
    internal fun resumeCamera() {
        try {
            captureRequestBuilder?.let {
                cameraCaptureSession?.setRepeatingRequest(it.build(), null, backgroundHandler)
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            this.showCameraExceptionDialog(e.localizedMessage)
        }
    }

    /**
     * Finds the back facing camera and sets size of capture window
     */
    private fun setUpCamera() {
        // A camera already chosen is kept. closeCamera clears cameraId, so the next
        // surfaceTextureAvailable picks the camera and preview size again.
        if (cameraId != null) return
        try {
            cameraManager?.let {
                val cameraIds = cameraManager.cameraIdList
                var characteristics: CameraCharacteristics? = null
                // characteristics keeps the last camera checked. If no back-facing lens exists,
                // sizes come from the last camera in the list while cameraId stays null, so
                // openCamera does nothing.
                for (id in cameraIds) {
                    val currentCharacteristics = cameraManager.getCameraCharacteristics(id)
                    characteristics = currentCharacteristics
                    if (currentCharacteristics?.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id
                        break
                    }
                }
                val sizes = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(SurfaceTexture::class.java)
                @Suppress("ReplaceArrayOfZeroToAny")
                val sortedSizes = sizes?.asIterable()?.sortedWith(object : Comparator<Size> {
                    override fun compare(lhs: Size, rhs: Size): Int {
                        // Sorts by area, largest first. Widths and heights are multiplied as Int
                        // before the subtraction is widened to Long.
                        return java.lang.Long.signum((rhs.width * rhs.height - lhs.width * lhs.height).toLong())
                    }
                })
                val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                val displayMetrics = ApplicationUtility.getApplicationContext().resources.displayMetrics
                val displayRatio = if (isPortrait) {
                    displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels
                } else {
                    displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels
                }
                val mainWidth = if (isPortrait) {
                    displayMetrics.widthPixels
                } else {
                    displayMetrics.heightPixels
                }
                // We only want to change this if we find a better ratio
                // than 0 (an invalid ratio)
                var currentClosestRatio = 0.0f

                //find our aspect ratio
                if(sortedSizes == null){
                    return
                }
                for(currentSize in sortedSizes){
                    // The ratio is height over width because camera output sizes are in sensor
                    // landscape orientation, while displayRatio is short side over long side.
                    val currentRatio = currentSize.height.toFloat() / currentSize.width
                    // Keep the size
                    // whose ratio is closest to the display ratio
                    if(abs(displayRatio - currentClosestRatio) > abs(displayRatio - currentRatio)){
                        currentClosestRatio = currentRatio
                        previewSize = currentSize
                    }
                }
                previewSize?.let{
                    // This scales the preview so its short side fills the display's short side.
                    // For example, a 1080 px wide display and a 1920x1080 preview give 1080 / 1080
                    // = 1.0.
                    scaleFactor = mainWidth.toFloat() / it.height
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            this.showCameraExceptionDialog(e.localizedMessage)
        }
    }

    /**
     * No results found alert
     */
    private fun noResultsFound() {
        view.hideScanning()
        view.noResultsFound()
    }

    /**
     * Add the resultsJSON and photo metadata to destination worksheet
     * @param[resultsJSON]
     *      The resultsJSON of the reference scanner
     */
    private fun addResultWorksheet(resultsJSON : String){
        val parameters = ParametersDictionary()
        // The empty key carries the file-type marker for the worksheet parameters.
        parameters.put("", REFERENCE_SCANNER_RESULT_FILE_TYPE)
        // Add photo to parameters
        parameters.put(CAPTURE_FILE_LOCATION_KEY, photoPath)
        // Have reference data ready
        parameters.put(JSON_RESULTS_KEY, resultsJSON)

        // Create worksheet
        val worksheet: Worksheet = WorkspaceManager.buildWorksheet(parameters.toString())

        // The worksheet screen is kept out of history, so going back from it skips this scanner
        // screen.
        val navigation = screenNavigator?.buildNavigation(WorkspaceScreen(worksheet))?.excludeFromHistory()
        navigation?.go()
    }
    
    /**
     * Deletes the captured photo and goes back
     */
    private fun deleteAndGoBack() {
        // Delete the received files
        deleteFiles()
        // Then go back
        view.goBack()
    }

    /**
     * Delete the received file
     */
    private fun deleteFiles() {
        val file = File(photoPath)
        // photoPath starts empty and is only set by createImageFile, so the existence check guards
        // the case where no photo was taken.
        if (file.exists())
            file.delete()
    }

    /**
     * Shows a dialog with the camera error
     * @param[errorMsg] Error message to show to the user
     */
    private fun showCameraExceptionDialog(errorMsg : String?) {
        // The shared builder is reused, so each dialog shows the latest message with an OK button
        // that only dismisses it.
        dialogBuilder.setMessage(errorMsg)
                .setPositiveButton(R.string.ok, null)
                .show()
    }

    /**
     * Camera call back when state changes
     */
    private val cameraCaptureSessionCallBack = object: CameraCaptureSession.StateCallback() {
        override fun onConfigureFailed(session: CameraCaptureSession) {
            // TODO: Handle failure?
        }

        override fun onConfigured(session: CameraCaptureSession) {
            try {
                captureRequestBuilder?.let {
                    val captureRequest: CaptureRequest = it.build()
                    // The session is stored only once a request builder exists. Otherwise
                    // pauseCamera and resumeCamera have nothing to act on.
                    cameraCaptureSession = session
                    cameraCaptureSession?.setRepeatingRequest(captureRequest, null, backgroundHandler)
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                this@ReferenceScannerPresenter.showCameraExceptionDialog(e.localizedMessage)
            }
        }
    }

    /**
     * Camera call back when device state changes
     */
    private val cameraDeviceCallback = object: CameraDevice.StateCallback() {
        override fun onOpened(device: CameraDevice) {
            // This runs on the background handler thread given to openCamera.
            cameraDevice = device
            openingCamera = false
            createPreviewSession()
        }

        override fun onDisconnected(device: CameraDevice) {
            closeCamera()
        }

        override fun onError(device: CameraDevice, error: Int) {
            closeCamera()
        }
    }
}
