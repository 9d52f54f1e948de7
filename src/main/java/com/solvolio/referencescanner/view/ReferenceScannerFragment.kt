/*
 * Inflates the scanner layout, gives the scanner view a reference to this fragment, and drives it
 * from the lifecycle: each resume starts it if the camera permission is held, and each pause
 * closes it. A missing permission is requested once per fragment instance, and a refusal sends the
 * scanner back.
 */
package com.solvolio.referencescanner.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.solvolio.commonlogos.R
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * Hosts the camera scanner view and passes it the lifecycle; the camera is opened only once the
 * camera permission is granted.
 */
class ReferenceScannerFragment : WorkspaceAnimationFragment() {

    private lateinit var scannerView: ReferenceScannerView
    private var permissionRequested = false

    private val cameraPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        // Without the camera there is nothing to scan with, so a refusal leaves the scanner.
        if (!granted) {
            scannerView.goBack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a ReferenceScannerView, or this cast throws.
        scannerView = inflater.inflate(R.layout.reference_scanner, container, false) as ReferenceScannerView
        scannerView.fragment = this
        return scannerView
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.onResume()
        } else if (!permissionRequested) {
            // Asked once; the answer brings the fragment back through onResume.
            permissionRequested = true
            cameraPermissionRequest.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onPause() {
        // The scanner is closed before the base class pauses, and is started again only by the
        // next onResume.
        scannerView.onClose()
        super.onPause()
    }
}
