/*
 * Two states for whether copying an image from a resource is allowed.
 */
package com.solvolio.digitallibrary;

public enum ImageCopyRestriction
{
    ImageDisableCopy,
    ImageCopyPermitted;
}
