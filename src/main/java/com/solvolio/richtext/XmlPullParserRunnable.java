package com.solvolio.richtext;

import com.solvolio.utility.XmlReadException;

/**
 * A runnable whose run method may throw {@link XmlReadException}.
 */
public interface XmlPullParserRunnable {
    /**
     * Lets callers pass work that reads XML without wrapping the checked exception.
     */
    void run() throws XmlReadException;
}
