/*
 * Keeps an optional listener that setListener supplies, and signals cancellation by having
 * cancel() throw CancellationException to its caller.
 */
package com.lansavio.facility

import java.util.concurrent.CancellationException

class CancellationToken {
	fun cancel(): Unit {
		throw CancellationException()
	}

	fun setListener(listener: CancellationToken.CancellationListener) {
		this.listener = listener
	}

	interface CancellationListener {
		fun onCancelled(): Unit
	}

	private var listener: CancellationToken.CancellationListener? = null
}
