/*
 * Resolves report icon kinds to drawable resource IDs by name and picks the application family
 * from the configured product name; both read shared application state rather than parameters.
 */
package com.solvolio.commonlogos.reports

import android.content.Context
import com.lansavio.libraryreportsapi.v1.models.ApplicationFamily
import com.lansavio.libraryreportsapi.v1.models.ReportIconKind
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility
import java.util.Locale

object ReportsHelper {
	private val context: Context = ApplicationUtility.getApplicationContext()

	fun getSuggestionKindIcon(kind: ReportIconKind?): Int {
		var iconResourceId = R.drawable.empty_drawable

		kind?.let {
			// The kind's value is lower-cased into a resource name, e.g. "Book" becomes
			// "drawable/ic_autocomplete_book"; getIdentifier returns 0 when no drawable has that
			// name.
			iconResourceId = context.resources.getIdentifier("drawable/ic_autocomplete_" + it.value.lowercase(Locale.ROOT), null, context.packageName)
		}

		return iconResourceId
	}

	fun getApplicationFamily(): ApplicationFamily {
		// Only the exact, case-sensitive name "Verbum" gives VERBUM; every other name gives LOGOS.
		return if (CommonLogosServices.getProductConfiguration().productName == "Verbum") ApplicationFamily.VERBUM else ApplicationFamily.LOGOS
	}
}
