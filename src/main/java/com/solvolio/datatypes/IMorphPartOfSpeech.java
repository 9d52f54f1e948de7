package com.solvolio.datatypes;

//* <summary>
//* Provides access to morph part of speech data.
//* </summary>
public interface  IMorphPartOfSpeech {
    /**
     * Gets the code. This is a unique identifier. For example: 'v'
     */
    String getCode();

    /**
     * Gets the name. This is the part of speech. For example: 'verb'.
     */
    String getName();
}
