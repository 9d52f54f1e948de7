/*
 * Flags for a sync pass: no download required, and skip past earlier errors; plus two preset sets.
 */
package com.solvolio.sync.client;

import java.util.EnumSet;

/**
	Enumeration of sync options.
*/
public enum SyncOptions
{
    DownloadNotRequired,
    SkipPastErrors;

    public static final EnumSet<SyncOptions> EMPTY = EnumSet.noneOf(SyncOptions.class);
    public static final EnumSet<SyncOptions> DOWNLOAD_AND_SKIP = EnumSet.of(DownloadNotRequired, SkipPastErrors);
}
