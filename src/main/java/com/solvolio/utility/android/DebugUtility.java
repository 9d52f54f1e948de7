package com.solvolio.utility.android;

import java.io.IOException;
import java.io.InputStream;

public final class DebugUtility
{
    /**
     * Opens a stream over a dump of the current logcat output.
     */
    public static InputStream openLogStream() throws IOException
    {
        // The -d option dumps the current log and exits rather than streaming; the caller owns and
        // must close the stream.
        Process process = Runtime.getRuntime().exec("logcat -d -v time\n");
        return process.getInputStream();
    }

    // Private constructor to prevent instantiation.
    private DebugUtility() {}
}
