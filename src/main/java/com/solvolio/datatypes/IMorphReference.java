package com.solvolio.datatypes;

/**
 * A morphology reference that exposes its part of speech.
 */
public interface  IMorphReference extends IDataTypeReference
{
    /**
     * Gets the part of speech.
     */
    IMorphPartOfSpeech getPartOfSpeech();
}
