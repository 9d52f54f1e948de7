package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

/**
 * An image URL with its optional dimensions.
 */
@KeepForProguard
public class ImageLink {
    /**
     * height and width are boxed so they can be left null when the size is unknown.
     */
    public String url;
    public Integer height;
    public Integer width;
}
