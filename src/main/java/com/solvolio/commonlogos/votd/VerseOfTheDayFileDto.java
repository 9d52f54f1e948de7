/*
 * One image file offered for a verse, with layout, branding, media type, pixel size and byte
 * count.
 */
package com.solvolio.commonlogos.votd;

import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class VerseOfTheDayFileDto
{
    public String uri;
    public String layout;
    public String branding;
    public String mediaType;
    public int width;
    public int height;
    public int byteCount;
}
