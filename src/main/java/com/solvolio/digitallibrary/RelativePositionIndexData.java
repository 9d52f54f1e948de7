/*
 * Plain data holder that Jackson fills from or writes to JSON, one entry each, with every JSON key
 * matching its field name.
 */
package com.solvolio.digitallibrary;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

/**
 * Relative position index entry.
 */
@KeepForProguard
public class RelativePositionIndexData {

    /**
     * Whole-number offset, unlike relativeResourcePosition below, which is a double.
     */
    @JsonProperty("indexedOffset")
    public int indexedOffset;
    @JsonProperty("title")
    public String title;
    @JsonProperty("relativeResourcePosition")
    public double relativeResourcePosition;
}
