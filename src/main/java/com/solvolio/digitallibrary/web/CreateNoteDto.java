/*
 * Plain holder with only public fields and no behavior; selectionLength and resourceOffset are
 * Integer, so either can stay null.
 */
package com.solvolio.digitallibrary.web;

/**
 * Data-transfer object describing a note to create.
 */
public final class CreateNoteDto {

    public NotesDestinationDto destination;

    public String resource;

    public String version;

    public String title;

    public NotesReferenceDto reference;

    public Integer selectionLength;

    public Integer resourceOffset;

    public String text;
}
