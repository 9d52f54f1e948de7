/*
 * Callbacks for a tapped clipping and for a tapped resource reference given as an id and a
 * position.
 */
package com.solvolio.commonlogos.clippings

interface IClippingClickListener {
    fun onClippingClick(clipping: ClippingBase)
    fun onResourceReferenceClick(resourceId: String, resourcePosition: String)
}
