/*
 * Pairs a display name with the callback run when it is chosen.
 */
package com.solvolio.commonlogos.homepage.domain

data class HomepageAction(val name: String, val action: () -> Unit)
