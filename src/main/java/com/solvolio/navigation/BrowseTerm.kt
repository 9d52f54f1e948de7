/*
 * Pairs a term reference with the text shown for it.
 */
package com.solvolio.navigation

data class BrowseTerm(val value: TermReference, val termDisplay: String)
