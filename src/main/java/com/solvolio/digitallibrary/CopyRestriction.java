package com.solvolio.digitallibrary;

/**
 * Describes the copy restrictions for DRM.
 */
public enum CopyRestriction {
    /**
     * Describes how much text may be copied.
     */
    DisableCopy,
    NoRestriction,
    CopyFivePercent,
    CopyTenPercent,
    CopyFifteenPagesPerYear
}
