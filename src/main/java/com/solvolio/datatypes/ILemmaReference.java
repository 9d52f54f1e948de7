/*
 * Lemma reference that exposes a language and its text beyond the common reference members.
 */
package com.solvolio.datatypes;

public interface ILemmaReference extends IDataTypeReference
{
    String  getLanguage();

    String getText();
}
