package com.solvolio.commonlogos;

/**
 * Options for opening URLs.
 */
public enum CommonUrlOptions
{
    /**
     * Ensure the resource is in the library when handling the URL.
     */
    ENSURE_RESOURCE_IN_LIBRARY,

    /**
     * Open within an external browser.
     */
    OPEN_IN_EXTERNAL_BROWSER,
}
