/*
 * Cast controller dialog that reports play, pause and stop actions as all unsupported.
 */
package androidx.mediarouter.app

import android.content.Context

class NoPlayPauseCastControllerDialog(context: Context) : MediaRouteControllerDialog(context) {
	override fun isPlayActionSupported() = false
	override fun isPauseActionSupported() = false
	override fun isStopActionSupported() = false
}
