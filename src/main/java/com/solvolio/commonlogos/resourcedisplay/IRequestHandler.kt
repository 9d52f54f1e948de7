package com.solvolio.commonlogos.resourcedisplay

/**
 * Delegate for handling reading feature requests.
 */
interface IRequestHandler {

    /**
     * Adds a new request
     *
     * @param readingFeatureArguments New pending request
     */
    fun makePendingRequest(readingFeatureArguments: ReadingFeatureArguments)
}
