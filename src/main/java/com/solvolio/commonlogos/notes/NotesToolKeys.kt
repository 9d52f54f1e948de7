/*
 * Declares a singleton object that holds no members or state.
 */
package com.solvolio.commonlogos.notes

object NotesToolKeys
