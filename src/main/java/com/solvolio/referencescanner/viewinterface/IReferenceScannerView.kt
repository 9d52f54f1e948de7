/*
 * Declares what a reference scanning screen offers: access to its surface texture and texture view
 * sizing, resume and close hooks, a scanning indicator, connection and sign-in messages, a
 * no-results notice and going back.
 */
package com.solvolio.referencescanner.viewinterface

import android.graphics.SurfaceTexture
import androidx.fragment.app.Fragment

interface IReferenceScannerView {
    val surfaceTexture: SurfaceTexture?

    var fragment: Fragment

    fun onResume()

    fun onClose()

    fun isTextureViewAvailable(): Boolean

    fun setTextureViewSize(height: Int, width: Int)

    fun hideScanning()

    fun showScanning()

    fun noConnectionWarning()

    fun noResultsFound()

    fun slowConnectionWarning()

    fun showNotSignedIn()

    fun nowSignedIn()

    fun goBack()
}
