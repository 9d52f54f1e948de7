/*
 * Holds a list of resource id strings as one data object.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

data class ResourceIdListDto(
    val resourceIds: List<String>)
