/*
 * Helpers that build a resource parameter dictionary and resolve string resources via the
 * application context, needing no Activity.
 */
package com.solvolio.commonlogos.homepage.domain

import androidx.annotation.StringRes
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

fun asParametersDictionary(resourceId: String): ParametersDictionary {
	return ParametersDictionary().apply {
		put("", "Resource")
		put("Id", resourceId)
	}
}

fun getString(@StringRes resId: Int): String {
	return ApplicationUtility.getApplicationContext().getString(resId)
}

/**
 * Without this name both functions compile to the same JVM signature getString(int).
 */
@JvmName("getStringOfResource")
fun @receiver:StringRes Int.getString(): String = getString(this)
