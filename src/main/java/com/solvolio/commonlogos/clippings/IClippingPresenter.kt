/*
 * Marker interface with no members, which ClippingsDocumentPresenter implements.
 */
package com.solvolio.commonlogos.clippings

interface IClippingPresenter
