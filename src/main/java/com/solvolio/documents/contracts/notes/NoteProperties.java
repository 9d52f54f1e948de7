/*
 * Declares an empty final class with no fields or methods.
 */
package com.solvolio.documents.contracts.notes;

public final class NoteProperties {}
