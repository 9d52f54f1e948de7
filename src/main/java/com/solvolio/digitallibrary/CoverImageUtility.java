package com.solvolio.digitallibrary;

import com.solvolio.utility.android.DirectoryUtility;

import java.io.File;
import java.util.Locale;

/**
 * This utility class provides methods to get bare {@code File}s to
 * read cover image and its thumbnail for a book.
 */
public final class CoverImageUtility {
    private CoverImageUtility() { }

    /**
     * The cover file name is built from id and version, for example "<id-version>-cover.jpg" in
     * the cover cache directory.
     */
    public static File getCoverImageFile(String id,String version) {
        String strFilename = String.format(Locale.US, "%s-cover.jpg",
                ResourceUtility.formatResourceIdAndVersionForFilename(id, version));
        return new File(DirectoryUtility.getCoverImageCacheDirectory(), strFilename);
    }

    public static File getCoverImageThumbnailFile(String id,String version) {
        String strFilename = String.format(Locale.US, "%s-cover_thumbnail.jpg",
                ResourceUtility.formatResourceIdAndVersionForFilename(id, version));
        return new File(DirectoryUtility.getCoverImageCacheDirectory(), strFilename);
    }
}
