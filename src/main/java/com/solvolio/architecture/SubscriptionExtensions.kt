/*
 * Unsubscribes every subscription in the list, in list order, with one call.
 */
package com.solvolio.architecture

fun List<Subscription>.unsubscribeAll() {
    this.forEach { it.unsubscribe() }
}
