/*
 * Immutable bundle of the four restriction values, with yes-or-no checks for unrestricted copying
 * and printing. getNoRestrictions returns one shared instance that lifts every restriction.
 */
package com.solvolio.digitallibrary;

/**
 * {@code DrmRestrictions} object describes all the DRM restrictions.
 */
public class DrmRestrictions {
    public final CopyRestriction copyRestriction;
    public final ImageCopyRestriction imageCopyRestricton;
    public final PrintRestriction printRestriction;
    public final WatermarkRestriction watermarkRestriction;

    public DrmRestrictions(CopyRestriction copyRestriction,
                           ImageCopyRestriction imageCopyRestriction,
                           PrintRestriction printRestriction,
                           WatermarkRestriction watermarkRestriction) {
        this.copyRestriction = copyRestriction;
        this.imageCopyRestricton = imageCopyRestriction;
        this.printRestriction = printRestriction;
        this.watermarkRestriction = watermarkRestriction;
    }

    /**
     * Only NoRestriction counts; partial allowances such as CopyFivePercent return false.
     */
    public boolean canCopyAllText() { return copyRestriction == CopyRestriction.NoRestriction; }

    /**
     * Images need both unrestricted text copying and permitted image copying.
     */
    public boolean canCopyAllImages() {
        return copyRestriction == CopyRestriction.NoRestriction &&
                imageCopyRestricton == ImageCopyRestriction.ImageCopyPermitted;
    }

    /**
     * Printing everything also requires that no watermark applies.
     */
    public boolean canPrintAll() {
        return printRestriction == PrintRestriction.NoRestriction &&
                watermarkRestriction == WatermarkRestriction.NoWatermark;
    }

    public static DrmRestrictions getNoRestrictions() {
        return s_noRestrictions;
    }

    /**
     * Built from the four permissive values, so every check on it returns true.
     */
    private static final DrmRestrictions s_noRestrictions = new DrmRestrictions(CopyRestriction.NoRestriction,
            ImageCopyRestriction.ImageCopyPermitted,
            PrintRestriction.NoRestriction,
            WatermarkRestriction.NoWatermark);
}
