package com.solvolio.commonlogos.resourcedisplay;

/**
 * Maps a resource text position onto a character offset inside a given text box's contents.
 */
public interface IFindInputBoxOffset {

    /**
     * Converts an input position in resource text coordinates to an offset in
     * a particular text box.
     * @param text Contents of a text box that is considered for offset computation
     * @return the offset in the provided input string.
     */
    int findInputBoxOffset(String text);
}
