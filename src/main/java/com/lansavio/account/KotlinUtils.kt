package com.lansavio.account

import android.util.Base64
import android.util.Log

object KotlinUtils {

	/**
	 * Kotlin's joinToString for when we don't need a transform of the elements to String
	 */
	fun joinToString(separator: String, list: List<String>): String {
		return list.joinToString(separator = separator)
	}

	fun base64Encode(bytes: ByteArray): String {
		// Base64.DEFAULT wraps lines with newlines, so trim removes the trailing newline.
		return Base64.encode(bytes, Base64.DEFAULT).toString(Charsets.UTF_8).trim()
	}

	fun log(tag: String, message: String) {
		Log.d(tag, message)
	}
}
