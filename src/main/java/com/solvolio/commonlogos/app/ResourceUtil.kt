package com.solvolio.commonlogos.app

import android.text.SpannedString
import android.view.View
import com.solvolio.commonlogos.onboarding.SpanFormatter
import com.solvolio.utility.android.ApplicationUtility

/**
 * String resources ordered by their type, and number of format arguments. For the R.string.* with the same name, either add separate overloaded
 * method with different signatures (which doesn't work with Kotlin parameter default values) or don't use default values.
 *
 */
fun getString(resId: Int): String =
    ApplicationUtility.getApplicationContext().getString(resId)

/**
 * Each overload fixes the vararg count and types, so a call must match the number of placeholders
 * in the resource.
 */
fun getString(resId: Int, param1: String): String =
    ApplicationUtility.getApplicationContext().getString(resId, param1)

fun getString(resId: Int, param1: Int): String =
    ApplicationUtility.getApplicationContext().getString(resId, param1)

fun getString(resId: Int, param1: String, param2: String): String =
    ApplicationUtility.getApplicationContext().getString(resId, param1, param2)

fun getString(resId: Int, param1: String, param2: String, param3: String): String =
    ApplicationUtility.getApplicationContext().getString(resId, param1, param2, param3)

fun getString(resId: Int, param1: Int, param2: Int): String =
    ApplicationUtility.getApplicationContext().getString(resId, param1, param2)


/**
 * The quantity picks the plural form and is also passed as the single format argument, so the text
 * must use one placeholder for it.
 */
fun getHtmlQuantityText(resId: Int, param1: Int): SpannedString =
    SpanFormatter.format(ApplicationUtility.getApplicationContext().resources.getQuantityText(resId, param1), param1)


fun getDimension(resId: Int): Float =
    ApplicationUtility.getApplicationContext().resources.getDimension(resId)


/**
 * Hidden views use GONE, not INVISIBLE, so they take no layout space.
 */
fun getVisible(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
