/*
 * Exposes ReportsFragment.showProgressBar as a Boolean function value; the held object is cast to
 * ReportsFragment on each call.
 */
package com.solvolio.commonlogos.reports

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowProgressBarReference(val that: Any) : (Boolean) -> Any?, FunctionReferenceImpl(1, that, ReportsFragment::class.java, "showProgressBar", "showProgressBar(Z)V", 0) {
    override fun invoke(show: Boolean) = (that as ReportsFragment).showProgressBar(show)
}
