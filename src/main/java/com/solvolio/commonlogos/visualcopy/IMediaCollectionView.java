/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.solvolio.commonlogos.visualcopy;

public interface IMediaCollectionView
{
    // Marker interface.
}
