package com.solvolio.digitallibrary;

/**
 * Watermark options; constant names may be matched by name, so renaming them can change how stored
 * values resolve.
 */
public enum WatermarkRestriction {
    CopyrightWatermark,
    NoWatermark,
    CopyrightAndUserIdWatermark,
}
