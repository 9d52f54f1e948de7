package com.solvolio.commonlogos.resourcedisplay;

/**
 * Maps a resource text position onto a character offset inside a given text box's contents.
 */
public interface IFindInputBoxOffset {

    /**
     * Converts an input position in resource text coordinates to an offset in
     * a particular text box.
     * @param inputId The id of the input box, as its input field reports it
     * @return the offset in that input box's text.
     */
    int findInputBoxOffset(String inputId);
}
