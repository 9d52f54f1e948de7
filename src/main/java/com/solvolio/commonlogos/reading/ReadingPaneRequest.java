package com.solvolio.commonlogos.reading;

/**
 * A class that is used when a request is made to show something in the reading area.
 */
public final class ReadingPaneRequest {

}
