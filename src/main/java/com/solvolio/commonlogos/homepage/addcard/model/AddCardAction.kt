/*
 * A named row whose action runs the supplied function.
 */
package com.solvolio.commonlogos.homepage.addcard.model

class AddCardAction(val name: String, val actionFun: () -> Unit) : IAddCardRow {
    override fun getTitle(): String? {
        return name
    }

    override fun action() {
        actionFun()
    }
}
